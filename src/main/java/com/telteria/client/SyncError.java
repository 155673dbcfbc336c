/*
 * Immutable error value with a numeric code and a message; it is only built through fromStatus,
 * which stores the reason as the message and drops the status.
 */
package com.telteria.client;

public class SyncError {

    private final int code;
    private final String message;

    private SyncError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Keeps the code and the reason; status is not kept.
     */
    public static SyncError fromStatus(String status, String reason, int code) {
        return new SyncError(code, reason);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
