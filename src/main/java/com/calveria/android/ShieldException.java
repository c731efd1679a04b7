/*
 * Carries a failed backend exchange together with its kind, so callers can tell HTTP errors from
 * network and other failures. Each of the three factories sets only the fields its kind uses.
 */
package com.calveria.android;

import java.io.IOException;

/**
 * A failed exchange with the backend: an HTTP error (its code and body), a network failure, or an
 * unexpected error.
 */
public final class ShieldException extends IOException {
    public enum Kind { HTTP, NETWORK, UNEXPECTED }

    public final Kind kind;
    public final String message;
    public final String body;
    public final int code;

    private ShieldException(Kind kind, String message, String body, int code, Throwable cause) {
        super(message, cause);
        this.kind = kind;
        this.message = message;
        this.body = body;
        this.code = code;
    }

    public static ShieldException httpError(String url, int code, String message, String body) {
        // Only HTTP errors keep a body and a status code, and the URL is appended to the message:
        // message Not Found with URL u gives Not Found (u).
        return new ShieldException(Kind.HTTP, message + " (" + url + ")", body, code, null);
    }

    public static ShieldException networkError(Throwable e) {
        // Non-HTTP kinds keep code 0, so 0 means no HTTP status was received.
        return new ShieldException(Kind.NETWORK, e.getMessage(), null, 0, e);
    }

    public static ShieldException unexpectedError(Throwable e) {
        return new ShieldException(Kind.UNEXPECTED, e.getMessage(), null, 0, e);
    }
}
