/*
 * Checks LinphonePlugin end to end through the stub messenger. Each test attaches the plugin,
 * collects both event channels into lists and sends calls as the example app's text lines. It then
 * compares the text answers, the events and the core's log. JUnit builds a new instance for every
 * test, so each test starts with a fresh messenger, plugin and event lists.
 */
package flutter.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Drives LinphonePlugin through the channels as the example Flutter app does. */
@RunWith(RobolectricTestRunner.class)
public class LinphonePluginTest {
    /**
     * Every word after the method holds key=value as FlutterApp.send requires; portNumber goes as
     * an Integer and the rest as Strings.
     */
    private static final String LOGIN = "loginToSipServer username=alice password=secret domain=sip.example.org"
            + " transportType=Udp portNumber=5060 stunServer=stun.example.org";
    private static final String CALL = "outgoingCall number=bob remoteDomain=sip.example.org";

    private final BinaryMessenger messenger = new BinaryMessenger();
    private final LinphonePlugin plugin = new LinphonePlugin();
    private final List<Object> accountEvents = new ArrayList<>();
    private final List<Object> callEvents = new ArrayList<>();
    private FlutterPlugin.FlutterPluginBinding binding;

    @Before
    public void attach() {
        binding = new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
        plugin.onAttachedToEngine(binding);
        // These must follow onAttachedToEngine, because listening needs the stream handlers the
        // plugin sets while attaching.
        messenger.listen("accountStatusEventChannel", null, accountEvents::add);
        messenger.listen("callStatusEventChannel", null, callEvents::add);
    }

    private String send(String line) {
        return FlutterApp.send(messenger, line);
    }

    /**
     * Takes the newest line under the core's tag; a test that logged nothing under it would throw
     * here.
     */
    private static String lastCoreLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LinphoneCore");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void attachCreatesTheCoreWithoutStartingIt() {
        // Answered 0 although no call events follow: the core is attached but not started, and the
        // stub core places no call before start().
        assertEquals("success 0", send(CALL));
        assertEquals(List.of(), accountEvents);
        assertEquals(List.of(), callEvents);
    }

    @Test
    public void loginRegistersTheAccount() {
        assertEquals("success null", send(LOGIN));
        assertEquals(List.of("Progress", "Ok"), accountEvents);
        // No log line, the registration messages included, may carry the password.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("secret")));
    }

    @Test
    public void loginAgainReplacesTheAccountAndSendsEachStateOnce() {
        send(LOGIN);
        assertEquals("success null", send(LOGIN.replace("alice", "carol")));
        // start() skips an account already in Ok, so the second login's only events are the new
        // account's Progress and Ok.
        assertEquals(List.of("Progress", "Ok", "Progress", "Ok"), accountEvents);
    }

    @Test
    public void loginWithAnEmptyUsernameFails() {
        assertEquals("success null", send(LOGIN.replace("alice", "")));
        // The answer is still success; the failure shows only as the Failed event after Progress.
        assertEquals(List.of("Progress", "Failed"), accountEvents);
    }

    @Test
    public void loginWithAnUnknownTransportAnswersAnErrorAndDoesNotLogIn() {
        // Transport names must match TransportType's constants exactly, so "udp" fails; the stub
        // messenger turns the thrown exception into code "error" with null details, and no
        // registration starts.
        assertEquals("error error, Array contains no element matching the predicate., null",
                send(LOGIN.replace("Udp", "udp")));
        assertEquals(List.of(), accountEvents);
    }

    @Test
    public void outgoingCallRingsAndAsksForZrtp() {
        send(LOGIN);
        assertEquals("success 0", send(CALL));
        assertEquals(List.of("OutgoingInit", "OutgoingProgress", "OutgoingRinging"), callEvents);
        assertEquals("Calling sip:bob@sip.example.org with ZRTP media encryption", lastCoreLog());
    }

    @Test
    public void outgoingCallToAnEmptyNumberPlacesNoCall() {
        send(LOGIN);
        assertEquals("success 0", send(CALL.replace("bob", "")));
        assertEquals(List.of(), callEvents);
    }

    @Test
    public void handleSpeakerSwitchesTheCallOutputBackAndForth() {
        send(LOGIN);
        send(CALL);
        assertEquals("success null", send("handleSpeaker"));
        // The call begins on the earpiece, so the first switch moves it to the speaker and the
        // second moves it back.
        assertEquals("Call to sip:bob@sip.example.org: output on Speaker", lastCoreLog());
        send("handleSpeaker");
        assertEquals("Call to sip:bob@sip.example.org: output on Earpiece", lastCoreLog());
    }

    @Test
    public void handleMicFlipsTheMicFlag() {
        assertEquals("success null", send("handleMic"));
        // The core starts with the mic on, so the first call turns it off; this needs no login or
        // call.
        assertEquals("Mic off", lastCoreLog());
        send("handleMic");
        assertEquals("Mic on", lastCoreLog());
    }

    @Test
    public void endCallEndsTheCallThenAnswersAnErrorWithNoCallLeft() {
        send(LOGIN);
        send(CALL);
        callEvents.clear();
        assertEquals("success null", send("endCall"));
        assertEquals(List.of("End", "Released"), callEvents);
        // After End and Released the core holds no call, so a second endCall is answered with code
        // 400 and -1 as details.
        assertEquals("error 400, Could not end the call, -1", send("endCall"));
    }

    @Test
    public void cancelledStreamsDropEventsAndUnknownMethodsAreNotImplemented() {
        messenger.cancel("accountStatusEventChannel", null);
        messenger.cancel("callStatusEventChannel", null);
        send(LOGIN);
        send(CALL);
        assertEquals(List.of(), accountEvents);
        assertEquals(List.of(), callEvents);
        // The handler is still attached, so this notImplemented comes from the plugin and not from
        // the messenger.
        assertEquals("not implemented", send("hangUp"));
    }

    @Test
    public void detachStopsTheCoreUnheardAndLeavesEveryMethodNotImplemented() {
        send(LOGIN);
        send(CALL);
        callEvents.clear();
        plugin.onDetachedFromEngine(binding);
        assertEquals("Core stopped", lastCoreLog());
        // Stopping ends the live call, which in the core fires End and Released to its listeners,
        // yet none arrive, so the plugin's listener is gone before the stop.
        assertEquals(List.of(), callEvents);
        assertEquals("not implemented", send(LOGIN));
    }
}
