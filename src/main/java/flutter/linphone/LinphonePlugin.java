/*
 * Bridges a Flutter app to a Linphone Core for SIP registration and calls. onAttachedToEngine
 * creates the "flutter_linphone" method channel, an unstarted Core and two event channels. Each
 * event channel stores its sink while Dart listens. onMethodCall dispatches by method name to mic,
 * speaker, hang-up, login and call helpers and answers with success, error or notImplemented.
 * login writes config values, replaces any accounts and auth infos, adds the listeners and starts
 * the core. CoreListener then pushes registration and call state names to the sinks. The core
 * exists only after attach, and only login starts it.
 */
package flutter.linphone;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Address;
import org.linphone.core.AudioDevice;
import org.linphone.core.AuthInfo;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.MediaEncryption;
import org.linphone.core.RegistrationState;
import org.linphone.core.TransportType;

/**
 * Serves as both the Flutter plugin entry point and the handler for every method call on the
 * plugin channel.
 */
public final class LinphonePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Application context from the engine binding, passed to createCore.
     */
    private Context context;
    private MethodChannel channel;
    /**
     * Set in onAttachedToEngine; most helpers use it directly with no null check, so a call that
     * arrives before attach fails with a NullPointerException.
     */
    private Core core;
    private EventChannel accountStatusChannel;
    /**
     * Null until Dart listens on the account channel and again after it cancels; written by the
     * stream handler and read by CoreListener.
     */
    private EventChannel.EventSink accountStatusSink;
    private EventChannel callStatusChannel;
    /**
     * Same lifecycle as accountStatusSink, but for the call status channel.
     */
    private EventChannel.EventSink callStatusSink;
    /**
     * A single instance per plugin, so removeListener in login and onDetachedFromEngine removes
     * the same object that was added earlier.
     */
    private final CoreListener coreListener = new CoreListener();

    /**
     * Overrides only the registration and call state callbacks; CoreListenerStub supplies empty
     * bodies for all other core events.
     */
    private final class CoreListener extends CoreListenerStub {
        @Override
        public void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
            // Each check throws if the core passes null for that parameter, before anything is
            // sent to Dart.
            Intrinsics.checkNotNullParameter(core, "core");
            Intrinsics.checkNotNullParameter(account, "account");
            Intrinsics.checkNotNullParameter(state, "state");
            Intrinsics.checkNotNullParameter(message, "message");
            // With no Dart subscriber the sink is null, so the state is dropped but the message is
            // still logged.
            EventChannel.EventSink sink = getAccountStatusSink(LinphonePlugin.this);
            if (sink != null) {
                // Sends the enum constant's name as a plain string, which Dart must compare
                // against the RegistrationState names.
                sink.success(state.name());
            }

            Log.i("onRegistrationChanged", "onAccountRegistrationStateChanged: " + message);
        }

        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            Intrinsics.checkNotNullParameter(core, "core");
            Intrinsics.checkNotNullParameter(call, "call");
            // State is not checked here, unlike in the registration callback, so a null state
            // reaches Dart as a null event.
            Intrinsics.checkNotNullParameter(message, "message");

            EventChannel.EventSink sink = getCallStatusSink(LinphonePlugin.this);
            if (sink != null) {
                sink.success(state != null ? state.name() : null);
            }

            Log.i("onCallStateChanged", message);
        }

    }

    /**
     * These static accessors let the inner listener and the anonymous stream handlers read and
     * write the sink fields.
     */
    public static final EventChannel.EventSink getAccountStatusSink(LinphonePlugin plugin) {
        return plugin.accountStatusSink;
    }

    public static final EventChannel.EventSink getCallStatusSink(LinphonePlugin plugin) {
        return plugin.callStatusSink;
    }

    public static final void setAccountStatusSink(LinphonePlugin plugin, EventChannel.EventSink sink) {
        plugin.accountStatusSink = sink;
    }

    public static final void setCallStatusSink(LinphonePlugin plugin, EventChannel.EventSink sink) {
        plugin.callStatusSink = sink;
    }

    /**
     * Returns -1 when no call exists, otherwise the result of Call.terminate; onMethodCall treats
     * 0 as success. The current call is preferred. If there is none, for example when the only
     * call is paused, the first entry of getCalls is ended instead.
     */
    private final int terminateCall() {
        Call currentCall;
        if (core.getCallsNb() == 0) {
            return -1;
        } else {
            if (core.getCurrentCall() != null) {
                currentCall = core.getCurrentCall();
            } else {
                currentCall = core.getCalls()[0];
            }

            return currentCall == null ? -1 : currentCall.terminate();
        }
    }

    /**
     * Flips the core-wide mic flag, so two calls in a row restore the original state.
     */
    private final void toggleMic() {
        core.setMicEnabled(!core.isMicEnabled());
    }

    // Switches the current call's output between speaker and earpiece.
    private final void toggleSpeaker() {
        // With no current call or no output device, outputType stays null, which counts as not
        // using the speaker, so the loop looks for a Speaker device.
        AudioDevice.Type outputType = null;
        AudioDevice outputDevice = null;
        Call currentCall = core.getCurrentCall();
        if (currentCall != null) {
            outputDevice = currentCall.getOutputAudioDevice();
        }

        if (outputDevice != null) {
            outputType = outputDevice.getType();
        }

        boolean currentlyUsingSpeaker = outputType == AudioDevice.Type.Speaker;
        AudioDevice[] audioDevices = core.getAudioDevices();
        Intrinsics.checkNotNullExpressionValue(audioDevices, "getAudioDevices(...)");
        // Takes the first device of the wanted type in getAudioDevices order and stops; if none
        // matches, the output is left unchanged.
        for (AudioDevice audio : audioDevices) {
            if (currentlyUsingSpeaker && audio.getType() == AudioDevice.Type.Earpiece || !currentlyUsingSpeaker && audio.getType() == AudioDevice.Type.Speaker) {
                // The current call is read again, and with no current call the chosen device is
                // not applied.
                currentCall = core.getCurrentCall();
                if (currentCall != null) {
                    currentCall.setOutputAudioDevice(audio);
                }
                break;
            }
        }
    }

    /**
     * Returns the result of core.start(); onMethodCall reports 0 as success and maps -1 and -2 to
     * messages. Username, password and domain come from Dart unchanged.
     */
    private final int login(String username, String password, String domain,TransportType transportType, int portNumber, String stunServer) {
        // Only the username, password and domain are supplied; the other slots of createAuthInfo
        // are left null.
        AuthInfo authInfo = Factory.instance().createAuthInfo(username, null, password, null, null, domain, null);
        Intrinsics.checkNotNullExpressionValue(authInfo, "createAuthInfo(...)");
        // Each use of this.core is preceded by this null check;
        // throwUninitializedPropertyAccessException throws, so the null assignment after it is
        // never reached.
        Core coreRef = this.core;
        if (coreRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            coreRef = null;
        }

        AccountParams accountParams = coreRef.createAccountParams();
        Intrinsics.checkNotNullExpressionValue(accountParams, "createAccountParams(...)");
        String identityAddress = "sip:" + username + "@" + domain;
        String serverAddress = "sip:" + domain;
        Address identity = Factory.instance().createAddress(identityAddress);
        Address address = Factory.instance().createAddress(serverAddress);
        // If the server address fails to parse, the null checks skip both transport and port
        // rather than throwing.
        if (address != null) {
            address.setTransport(transportType);
        }

        if (address != null) {
            // The Dart port number is applied to the server address only, not to the identity.
            address.setPort(portNumber);
        }

        coreRef = this.core;
        if (coreRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            coreRef = null;
        }

        Core core = coreRef;
        Core configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        // Each write below stores a fixed value in the core's config under the sections sip, rtp,
        // lime, net and proxy_default_values. All of them happen before core.start() later in this
        // method, and a repeated login writes the same values again.
        configCore.getConfig().setInt("sip", "http_proxy_port", 0);
        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("sip", "default_proxy", 0);
        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("sip", "ping_with_options", 0);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("sip", "use_cpim", 1);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("sip", "guess_hostname", 1);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("sip", "sip_port", -1);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("sip", "keepalive_period", 30000);
        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("sip", "use_info", 0);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("sip", "ipv6_migration_done", 1);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        // Stored as a string setting under sip; placeCall separately requests ZRTP media
        // encryption for each outgoing call.
        configCore.getConfig().setString("sip", "zrtp_key_agreements_suites", "MS_ZRTP_KEY_AGREEMENT_K255_KYB512");
        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("rtp", "accept_any_encryption", 1);
        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("lime", "lime_update_threshold", 86400);
        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("lime", "enabled", 1);
        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("net", "download_bw", 0);
        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("net", "upload_bw", 0);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("net", "mtu", 1300);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("net", "force_ice_disablement", 0);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("proxy_default_values", "avpf", 0);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("proxy_default_values", "dial_escape_plus", 0);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("proxy_default_values", "publish", 0);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("proxy_default_values", "publish_expires", -1);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("proxy_default_values", "reg_expires", 3600);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("proxy_default_values", "reg_sendregister", 1);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        configCore.getConfig().setInt("proxy_default_values", "rtp_bundle", 0);

        configCore = this.core;
        if (configCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            configCore = null;
        }

        // The STUN server string from Dart replaces whatever an earlier login set.
        configCore.setStunServer(stunServer);

        coreRef = this.core;
        if (coreRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("core");
            coreRef = null;
        }

        // The local core is re-pointed at the same field; the account steps below all go through
        // it.
        core = coreRef;
        accountParams.setIdentityAddress(identity);
        accountParams.setServerAddress(address);
        // Enables registration for this account and the outbound proxy flag, both on the params
        // built above.
        accountParams.setRegisterEnabled(true);
        accountParams.setOutboundProxyEnabled(true);
        // The account built from the params is not yet part of the core; addAccount below attaches
        // it.
        Account account = core.createAccount(accountParams);
        Intrinsics.checkNotNullExpressionValue(account, "createAccount(...)");
        // Auth info is added before the account, so its credentials are in the core when
        // registration is enabled for the account and the core starts. The password goes only
        // in the auth info. A repeated login first clears the earlier accounts and auth infos.
        core.clearAccounts();
        core.clearAllAuthInfo();
        core.addAuthInfo(authInfo);
        core.addAccount(account);
        core.setDefaultAccount(account);
        // Both listeners are added before core.start(), so registration changes caused by starting
        // the core are forwarded to the account status sink and logged. The core listener is
        // removed first, so a repeated login does not add it twice.
        core.removeListener(this.coreListener);
        core.addListener(this.coreListener);
        // This per-account listener only logs. Dart receives registration updates through
        // coreListener, and every login adds it to the newly created Account object.
        account.addListener((changedAccount, state, message) -> logAccountState(changedAccount, state, message));
        // The start result is logged under the RESULT tag and returned unchanged.
        int registerResult = core.start();
        Log.i("RESULT", String.valueOf(registerResult));

        return registerResult;
    }

    /**
     * A null state is printed as the text null; only the account and message are checked for null.
     */
    private static final void logAccountState(Account account, RegistrationState state, String message) {
        Intrinsics.checkNotNullParameter(account, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(message, "message");
        Log.i("account.addListener", "[Account] Registration state changed: " + state + ", " + message);
    }

    /**
     * Builds sip:number@remoteDomain and invites it with ZRTP media encryption. If the address or
     * call params cannot be created, nothing is sent and no error is reported to the caller.
     */
    private final void placeCall(String userName, String remoteDomain) {
        String remoteAddress = "sip:" + userName + "@" + remoteDomain;
        Address address = Factory.instance().createAddress(remoteAddress);
        if (address != null) {
            // A null argument asks for fresh call params instead of params derived from an
            // existing call.
            CallParams params = core.createCallParams(null);
            if (params != null) {
                params.setMediaEncryption(MediaEncryption.ZRTP);
                core.inviteAddressWithParams(address, params);
            }
        }

    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        // The application context is kept rather than an activity, so the core does not hold onto
        // a single screen.
        Context appContext = flutterPluginBinding.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
        this.context = appContext;
        // The channel name must match the one the Dart side uses, or calls never reach
        // onMethodCall.
        this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_linphone");
        MethodChannel methodChannel = this.channel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            methodChannel = null;
        }

        methodChannel.setMethodCallHandler(this);
        // No config file paths are given; the core is only created here, and login is where it
        // gets started.
        Core createdCore = Factory.instance().createCore(null, null, this.context);
        Intrinsics.checkNotNullExpressionValue(createdCore, "createCore(...)");
        this.core = createdCore;
        // Registration states are streamed on accountStatusEventChannel, and call states go out on
        // callStatusEventChannel.
        this.accountStatusChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "accountStatusEventChannel");
        EventChannel accountStatusChannel = this.accountStatusChannel;
        if (accountStatusChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accountStatusChannel");
            accountStatusChannel = null;
        }

        // onListen stores the sink when Dart subscribes, and onCancel clears it to null. The
        // core listeners test the sink for null before sending.
        accountStatusChannel.setStreamHandler(new EventChannel.StreamHandler() {
            public void onListen(Object arguments, EventChannel.EventSink events) {
                setAccountStatusSink(LinphonePlugin.this, events);
            }

            public void onCancel(Object arguments) {
                setAccountStatusSink(LinphonePlugin.this, null);
            }
        });
        // Uses the same null-on-cancel sink pattern as the account channel, so call events sent
        // with no listener are dropped.
        this.callStatusChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "callStatusEventChannel");
        EventChannel callStatusChannel = this.callStatusChannel;
        if (callStatusChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("callStatusChannel");
            callStatusChannel = null;
        }

        callStatusChannel.setStreamHandler(new EventChannel.StreamHandler() {
            public void onListen(Object arguments, EventChannel.EventSink events) {
                setCallStatusSink(LinphonePlugin.this, events);
            }

            public void onCancel(Object arguments) {
                setCallStatusSink(LinphonePlugin.this, null);
            }
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only the binding is checked; the core is used directly and must have been created on
        // attach.
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = this.channel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            methodChannel = null;
        }

        // The method call handler and the core listener are removed and the core is stopped. The
        // event stream handlers stay as they are.
        methodChannel.setMethodCallHandler(null);
        // The listener is removed before stop, so state changes caused by stopping are not sent to
        // the sinks.
        core.removeListener(this.coreListener);
        core.stop();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        // A null method name skips the switch and falls through to notImplemented, just as an
        // unknown name does.
        String method = call.method;
        if (method != null) {
            int status;
            switch(method) {
                case "handleMic":
                    toggleMic();
                    // Replies null whatever the new mic state is; Dart receives no indication of
                    // whether the mic is now on or off.
                    result.success(null);
                    return;
                case "endCall":
                    // -1 means no call was found or terminate failed with -1; any other nonzero
                    // value gets the generic message. In both cases the status is sent back as the
                    // error details.
                    status = terminateCall();
                    if (status != 0) {
                        String msg;
                        if (status == -1) {
                            msg = "Could not end the call";
                        } else {
                            msg = "Unknown error while ending the call";
                        }

                        // Every error from this switch uses the string code 400, and the numeric
                        // status is attached as details.
                        result.error("400", msg, status);
                        return;
                    }

                    result.success(null);
                    return;
                case "handleSpeaker":
                    toggleSpeaker();
                    result.success(null);
                    return;
                case "loginToSipServer":
                    // Each required argument is checked; a missing one throws a
                    // NullPointerException from checkNotNull, so no result is sent.
                    String username = (String)call.argument("username");
                    Intrinsics.checkNotNull(username);
                    String password = (String)call.argument("password");
                    Intrinsics.checkNotNull(password);
                    String domain = (String)call.argument("domain");
                    Intrinsics.checkNotNull(domain);
                    String transportType = (String)call.argument("transportType");
                    Intrinsics.checkNotNull(transportType);
                    // The transport string must equal an enum constant name exactly: "Tcp"
                    // matches, while "TCP" does not.
                    TransportType[] transportTypes = TransportType.values();

                    for (TransportType type : transportTypes) {
                        if (Intrinsics.areEqual(type.name(), transportType)) {
                            Object portValue = call.argument("portNumber");
                            Intrinsics.checkNotNull(portValue);
                            // Casting to Number accepts both Integer and Long from the codec
                            // before narrowing to int.
                            int portNumber = ((Number) portValue).intValue();
                            String stunServer = (String) call.argument("stunServer");
                            Intrinsics.checkNotNull(stunServer);
                            status = login(
                                    username,
                                    password,
                                    domain,
                                    type,
                                    portNumber,
                                    stunServer
                            );
                            if (status != 0) {
                                String msg;
                                // -2 and -1 get specific messages; any other nonzero start result
                                // gets the generic one.
                                switch(status) {
                                    case -2:
                                        msg = "Could not connect to database while login";
                                        break;
                                    case -1:
                                        msg = "Global failure while login";
                                        break;
                                    default:
                                        msg = "Unknown error while starting login";
                                        break;
                                }

                                result.error("400", msg, status);
                                return;
                            }

                            result.success(null);
                            return;
                        }
                    }

                    // Reached only when no TransportType name matches; the exception replaces any
                    // reply, so Dart gets no result from this branch.
                    throw new NoSuchElementException("Array contains no element matching the predicate.");
                case "outgoingCall":
                    // The number argument is used as the user part of the SIP address.
                    String number = (String)call.argument("number");
                    Intrinsics.checkNotNull(number);
                    String remoteDomain = (String)call.argument("remoteDomain");
                    Intrinsics.checkNotNull(remoteDomain);
                    placeCall(number, remoteDomain);
                    // Always replies 0, whether or not placeCall managed to send an invite.
                    result.success(0);
                    return;
            }
        }

        // Reached for a null method name or any name the switch does not handle.
        result.notImplemented();
    }

}
