package com.google.android.gms.common.api;

/** Stand-in for Play Games services' status: a code (0 is success) and a message. */
public class Status {
    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getStatusCode() {
        return code;
    }

    public String getStatusMessage() {
        return message;
    }
}
