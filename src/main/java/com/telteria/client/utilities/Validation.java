package com.telteria.client.utilities;

public class Validation {

    public static void checkNotEmpty(String value, String message) {
        // Null and empty both fail, with IllegalArgumentException rather than
        // NullPointerException.
        if (StringUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Returns its argument, so callers can check and assign in one step.
     */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            // Unlike Preconditions.checkNotNull, this exception carries no message.
            throw new NullPointerException();
        }
        return value;
    }
}
