// Stand-in for Flutter's method call: the method name and its arguments by name.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    private final Map<String, Object> arguments;

    public MethodCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * Null arguments throw here, while Flutter's MethodCall returns null.
     */
    public Object argument(String key) {
        return arguments.get(key);
    }
}
