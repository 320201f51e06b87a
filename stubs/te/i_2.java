// Stand-in for Flutter's method call: field a is the method name, a(key) an argument by name.
package te;

import java.util.Map;

public final class i_2 {
    public final String a;
    private final Map<String, Object> arguments;

    public i_2(String method, Map<String, Object> arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    public Object a(String key) {
        return arguments.get(key);
    }
}
