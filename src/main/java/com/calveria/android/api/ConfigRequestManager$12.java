package com.calveria.android.api;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.ConfigTask;

import java.util.HashMap;

final class ConfigRequestManager$12 extends ConfigTask {
    private static long[] xorKeys;
    private ShieldCallback callback;
    private String sessionId;
    private HashMap params;
    private ConfigRequestManager owner;

    static {
        (xorKeys = new long[4])[0] = 1639874963;
        xorKeys[1] = 707791618;
        xorKeys[2] = 1324171748;
        xorKeys[3] = 898000516;
    }

    ConfigRequestManager$12(final ConfigRequestManager owner, final ShieldCallback callback, final String sessionId, final HashMap params) {
        super();
        this.owner = owner;
        this.callback = callback;
        this.sessionId = sessionId;
        this.params = params;
    }

    @Override
    public final Object call() throws Exception {
        if (this.errorMessage != null && this.errorMessage.length() > 0) {
            if (this.callback != null) {
                this.callback.onFailure(ShieldException.unexpectedError(new Throwable(this.errorMessage)));
            }
            return null;
        }
        return this.owner.sendRequest(this.token, this.version, this.flagOne, this.identifier, this.sessionId, this.params, this.callback);
    }
}
