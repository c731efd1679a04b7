package com.calveria.android.logging;

import android.util.Log;

/**
 * The SDK's log, under a tag; messages are format strings when arguments are given.
 */
public final class Logger2 {
    private static final Logger2 DEFAULT = new Logger2("Shield");

    private final String tag;

    private Logger2(String tag) {
        this.tag = tag;
    }

    public static Logger2 getDefault() {
        return DEFAULT;
    }

    public static Logger2 getInstance() {
        return DEFAULT;
    }

    public static Logger2 forTag(String tag) {
        return new Logger2(tag);
    }

    public void logError(Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public void debug(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void error(Throwable t, String message, Object... args) {
        Log.e(tag, format(message, args), t);
    }

    private static String format(String message, Object[] args) {
        if (message == null) {
            return "";
        }
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
