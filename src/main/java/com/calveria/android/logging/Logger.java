/*
 * Writes to Android's log under a fixed tag: getDefault and getInstance share one instance, and
 * forTag builds a new one on each call.
 */
package com.calveria.android.logging;

import android.util.Log;

/**
 * The SDK's log, under a tag; messages are format strings when arguments are given.
 */
public final class Logger {
    private static final Logger DEFAULT = new Logger("Shield");

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getDefault() {
        return DEFAULT;
    }

    public static Logger getInstance() {
        return DEFAULT;
    }

    public static Logger forTag(String tag) {
        return new Logger(tag);
    }

    public void logError(Throwable t) {
        // A throwable without a message is logged with the text "null".
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public void debug(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void error(Throwable t, String message, Object... args) {
        Log.e(tag, format(message, args), t);
    }

    /**
     * A null message gives an empty string; with no arguments the text is logged as is, so a stray
     * percent sign is harmless there, but with arguments String.format throws on a malformed
     * pattern.
     */
    private static String format(String message, Object[] args) {
        if (message == null) {
            return "";
        }
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
