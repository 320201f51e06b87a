// Stand-in for Kotlin's null-check intrinsics under their short name: each member hands on to
// kotlin.jvm.internal.Intrinsics from the served kotlin-stdlib.
package vf;

import kotlin.jvm.internal.Intrinsics;

public final class m_2 {
    private m_2() {
    }

    public static void e(Object value, String parameterName) {
        Intrinsics.checkNotNullParameter(value, parameterName);
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void p(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static void b(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
