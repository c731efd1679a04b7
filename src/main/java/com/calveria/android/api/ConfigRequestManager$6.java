package com.calveria.android.api;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.ConfigTask;
import com.calveria.android.logging.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

final class ConfigRequestManager$6 implements ShieldCallback {
    private static long[] xorKeys;
    private ConfigTask task;
    private ConfigRequestManager owner;

    static {
        (xorKeys = new long[6])[0] = 1327029439;
        xorKeys[1] = 1322777494;
        xorKeys[2] = 757611590;
        xorKeys[3] = 1936743020;
        xorKeys[4] = 210215429;
        xorKeys[5] = 1145188203;
    }

    ConfigRequestManager$6(ConfigRequestManager owner, ConfigTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void onFailure(ShieldException exception) {
        try {
            Logger.getInstance().debug(decode("") +
                    exception.getLocalizedMessage(), new Object[0]);
            decode("");
            final String msg = exception.code + decode("") + exception.message;
            task.errorMessage = msg;
            task.call();
        } catch (Exception ex) {

        }
    }

    @Override
    public final void onSuccess(final Object o) {
        final Map map = (Map)o;
        try {
            if (map != null) {
                Logger.getInstance().debug(decode("")
                        + (String)map.get(decode("")), new Object[0]);
                task.token = (String)map.get(decode(""));
                task.version = (String)map.get(decode(""));
                task.flagOne = Boolean.parseBoolean((String)map.get(decode("")));
                task.flagTwo = Boolean.parseBoolean((String)map.get(decode("")));
                task.identifier = (String)map.get(decode(""));
                task.flagFour = Boolean.parseBoolean((String)map.get(decode("")));
                task.flagFive = Boolean.parseBoolean((String)map.get(decode("")));
                this.task.enabledModules = new HashSet(Arrays.asList(((String)map.get(decode(""))).replaceAll(decode(""), decode("")).split(decode(""))));
                this.task.configUrl = (String)map.get(decode(""));
                this.task.hostName = (String)map.get(decode(""));
                this.task.mode = (String)map.get(decode(""));
                this.task.flagThree = Boolean.parseBoolean((String)map.get(decode("")));
                this.task.allowedHosts = new HashSet(Arrays.asList(((String)map.get(decode(""))).replaceAll(decode(""), decode("")).split(decode(""))));
                this.task.blockedHosts = new HashSet(Arrays.asList(((String)map.get(decode(""))).replaceAll(decode(""), decode("")).split(decode(""))));
            }
            task.call();
            return;
        }
        catch (Exception ex) {
            Logger.getInstance().debug(decode("")
                    + ex.getLocalizedMessage(), new Object[0]);
            this.task.errorMessage = ex.getLocalizedMessage();
            try {
                this.task.call();
            }
            catch (Exception ex2) {
            }
            return;
        }
    }

    // Each character is XORed with the next state of a 16-bit LFSR keystream.
    public static String decode(final String s) {
        int key = 0xBA0D;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            final int feedback = key ^ key >> 2 ^ key >> 3 ^ key >> 5;
            key = (char) (key >> 1 | (feedback & 1) << 15);
            sb.append((char) (s.charAt(i) ^ key));
        }
        return sb.toString();
    }
}
