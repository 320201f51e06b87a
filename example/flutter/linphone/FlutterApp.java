// Plays the Flutter app that loads LinphonePlugin, under Robolectric: it attaches the plugin through
// the Flutter stand-in's messenger, listens on both event channels and sends each method call of
// the file named by -Dcalls, printing every call, answer and event, and Android's log.
package flutter.linphone;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlutterApp {
    /**
     * Both event channels are listened to before the first call and cancelled after the last, so
     * every event of the run is printed.
     */
    private static final String[] STREAMS = {"accountStatusEventChannel", "callStatusEventChannel"};

    /**
     * Sends one call, "method key=value ...", on the plugin's channel and gives its answer as text.
     * A whole number goes as an Integer, as a Dart int arrives; anything else as a String.
     */
    static String send(BinaryMessenger messenger, String line) {
        // The first word is the method, and each later word must hold an '=', since without one
        // pair[1] does not exist and this throws. Values split at the first '=' only, and a
        // repeated key keeps its last value.
        String[] words = line.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 1; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            // For example portNumber=5060 goes as Integer 5060 and transportType=Udp as "Udp"; a
            // run of digits too large for an int matches the pattern but makes Integer.valueOf
            // throw.
            arguments.put(pair[0], pair[1].matches("-?\\d+") ? Integer.valueOf(pair[1]) : pair[1]);
        }
        StringBuilder answer = new StringBuilder();
        messenger.invokeMethod("flutter_linphone", words[0], arguments, new MethodChannel.Result() {
            public void success(Object result) {
                answer.append("success ").append(result);
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer.append("error ").append(errorCode).append(", ").append(errorMessage).append(", ").append(errorDetails);
            }

            public void notImplemented() {
                answer.append("not implemented");
            }
        });
        // The stub messenger answers before invokeMethod returns, so the text is complete here; it
        // is empty only if no Result method ran.
        return answer.toString();
    }

    @Test
    public void run() throws IOException {
        // Robolectric then prints every android.util.Log line, the core's included, among the
        // calls and answers.
        ShadowLog.stream = System.out;
        BinaryMessenger messenger = new BinaryMessenger();
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
        LinphonePlugin plugin = new LinphonePlugin();
        // Attaching must come first: listen() finds a channel's stream handler only after the
        // plugin has set it, and throws on a channel with none.
        plugin.onAttachedToEngine(binding);
        for (String stream : STREAMS) {
            messenger.listen(stream, null, event -> System.out.println(stream + ": " + event));
        }
        for (String line : Files.readAllLines(Path.of(System.getProperty("calls")))) {
            if (!line.isBlank()) {
                System.out.println("> " + line.trim());
                System.out.println("< " + send(messenger, line));
            }
        }
        for (String stream : STREAMS) {
            messenger.cancel(stream, null);
        }
        plugin.onDetachedFromEngine(binding);
    }
}
