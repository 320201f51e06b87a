// Stand-in for the Linphone SDK (a native SIP and media engine, not rebuilt here): the core that
// registers accounts and places calls. Nothing goes on the network; what it does is logged.
package org.linphone.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Core {
    static final String TAG = "LinphoneCore";

    private final Config config = new Config();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<CoreListenerStub> listeners = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    /**
     * Only a fixed earpiece and speaker, while the SDK lists the phone's actual devices.
     */
    private final AudioDevice[] audioDevices = {
            new AudioDevice(AudioDevice.Type.Earpiece), new AudioDevice(AudioDevice.Type.Speaker)};
    private Account defaultAccount;
    private Call currentCall;
    private String stunServer;
    private boolean started;
    private boolean micEnabled = true;

    Core() {
    }

    public Config getConfig() {
        return config;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public AccountParams createAccountParams() {
        return new AccountParams();
    }

    public Account createAccount(AccountParams params) {
        return new Account(params);
    }

    public void addAuthInfo(AuthInfo authInfo) {
        authInfos.add(authInfo);
    }

    public void clearAllAuthInfo() {
        authInfos.clear();
    }

    public void clearAccounts() {
        accounts.clear();
        defaultAccount = null;
    }

    public void addAccount(Account account) {
        accounts.add(account);
    }

    public void setDefaultAccount(Account account) {
        defaultAccount = account;
    }

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    /**
     * Starts the core and registers each added account that has registration enabled and is not
     * registered yet: Ok when an auth info matches its identity's user and domain and it has a
     * server address, else Failed.
     */
    public int start() {
        // Registration is decided at once, and Progress then Ok or Failed reach the listeners
        // before start() returns. The SDK reports these later, as the server answers.
        started = true;
        for (Account account : accounts) {
            AccountParams params = account.params;
            if (params.registerEnabled && account.state != RegistrationState.Ok) {
                Address identity = params.identityAddress;
                setRegistrationState(account, RegistrationState.Progress, "Registering " + identity + " at "
                        + params.serverAddress + " (STUN " + stunServer + ")");
                boolean known = identity != null && authInfos.stream().anyMatch(
                        info -> identity.user.equals(info.username) && identity.host.equals(info.domain));
                if (known && params.serverAddress != null) {
                    setRegistrationState(account, RegistrationState.Ok, "Registered " + identity);
                } else {
                    setRegistrationState(account, RegistrationState.Failed, "No credentials or server for " + identity);
                }
            }
        }
        return 0;
    }

    /** Ends every call and stops the core; calls can be placed again after start(). */
    public void stop() {
        for (Call call : getCalls()) {
            terminate(call);
        }
        started = false;
        Log.i(TAG, "Core stopped");
    }

    private void setRegistrationState(Account account, RegistrationState state, String message) {
        account.state = state;
        for (CoreListenerStub listener : listeners) {
            listener.onAccountRegistrationStateChanged(this, account, state, message);
        }
        for (AccountListener listener : account.listeners) {
            listener.onRegistrationStateChanged(account, state, message);
        }
    }

    /**
     * The call argument is ignored, so every call gets fresh defaults, whereas the SDK derives
     * them from a given call's params.
     */
    public CallParams createCallParams(Call call) {
        return new CallParams();
    }

    /** Places a call with the params' encryption, output on the earpiece; null while not started. */
    public Call inviteAddressWithParams(Address address, CallParams params) {
        if (!started) {
            return null;
        }
        Call call = new Call(this, address, params.mediaEncryption, audioDevices[0]);
        calls.add(call);
        currentCall = call;
        Log.i(TAG, "Calling " + address + " with " + params.mediaEncryption + " media encryption");
        // These three states fire before the method returns and the call stays at OutgoingRinging,
        // while the SDK moves on as the remote side answers.
        setCallState(call, Call.State.OutgoingInit);
        setCallState(call, Call.State.OutgoingProgress);
        setCallState(call, Call.State.OutgoingRinging);
        return call;
    }

    int terminate(Call call) {
        if (!calls.remove(call)) {
            return -1;
        }
        if (currentCall == call) {
            currentCall = null;
        }
        setCallState(call, Call.State.End);
        setCallState(call, Call.State.Released);
        return 0;
    }

    private void setCallState(Call call, Call.State state) {
        for (CoreListenerStub listener : listeners) {
            listener.onCallStateChanged(this, call, state, "Call to " + call.remoteAddress + ": " + state);
        }
    }

    public int getCallsNb() {
        return calls.size();
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public Call getCurrentCall() {
        return currentCall;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void setMicEnabled(boolean micEnabled) {
        this.micEnabled = micEnabled;
        Log.i(TAG, "Mic " + (micEnabled ? "on" : "off"));
    }

    public AudioDevice[] getAudioDevices() {
        return audioDevices.clone();
    }
}
