package com.calveria.android.api;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.ConfigTask;

import java.util.HashMap;

final class ConfigRequestManager$13 extends ConfigTask {
    private static long[] xorKeys;
    private ShieldCallback callback;
    private String sessionId;
    private HashMap params;
    private ConfigRequestManager owner;

    static {
        (xorKeys = new long[6])[0] = 1209757986;
        xorKeys[1] = 962717471;
        xorKeys[2] = 1181670000;
        xorKeys[3] = 1807639589;
        xorKeys[4] = 675479785;
        xorKeys[5] = 1424799154;
    }

    ConfigRequestManager$13(final ConfigRequestManager owner, final ShieldCallback callback, final String sessionId, final HashMap params) {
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
