/*
 * Stand-in for dddlib's org.dayatang.utils.Assert, which no registry here serves.
 * Only the members this project calls.
 */
package org.dayatang.utils;

public final class Assert {

    public static void notNull(Object object) {
        notNull(object, "argument must not be null.");
    }

    public static void notNull(Object object, String message) {
        isTrue(object != null, message);
    }

    public static void notBlank(String text, String message) {
        isTrue(text != null && !text.trim().isEmpty(), message);
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    private Assert() {
    }

}
