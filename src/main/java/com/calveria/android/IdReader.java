/*
 * Looks up the advertising id that the device stores in its secure settings under SETTING, through
 * the caller's content resolver. hasId and readId each read the setting afresh, so the two answers
 * can differ if the setting changes between the calls.
 */
package com.calveria.android;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the advertising id that the device keeps in its secure settings, where it has one.
 */
public final class IdReader {
    static final String SETTING = "advertising_id";

    private final Context context;

    private IdReader(Context context) {
        this.context = context;
    }

    public static IdReader of(Context context) {
        return new IdReader(context);
    }

    /** Whether the device keeps an advertising id in its settings. */
    public boolean hasId() {
        return Settings.Secure.getString(context.getContentResolver(), SETTING) != null;
    }

    /** The id; throws when the device keeps none. */
    public String readId() {
        String id = Settings.Secure.getString(context.getContentResolver(), SETTING);
        // A missing setting becomes an IllegalStateException, so callers that must not fail ask
        // hasId first.
        if (id == null) {
            throw new IllegalStateException("no advertising id in the device settings");
        }
        return id;
    }
}
