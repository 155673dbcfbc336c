/*
 * Static guards that throw NullPointerException for a null value or IllegalStateException for a
 * false state, each carrying the given message.
 */
package com.telteria.client.utilities;

public class Preconditions {

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkState(boolean state, String message) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }
}
