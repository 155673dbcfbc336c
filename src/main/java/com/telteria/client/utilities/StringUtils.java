package com.telteria.client.utilities;

public class StringUtils {

    /**
     * True for null or a sequence of length 0.
     */
    public static boolean isEmpty(CharSequence value) {
        // The null check comes first, so length is never called on null.
        return value == null || value.length() == 0;
    }
}
