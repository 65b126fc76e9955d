package com.google.android.gms.common.api;

/** Stand-in for Play Games services' status: f() the code (0 is success), c() the message. */
public class Status {
    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int f() {
        return code;
    }

    public String c() {
        return message;
    }
}
