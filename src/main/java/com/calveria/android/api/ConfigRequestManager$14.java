package com.calveria.android.api;

import android.app.Activity;

import com.calveria.android.common.ShieldModule;
import com.calveria.android.internal.ConfigTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

final class ConfigRequestManager$14 extends ConfigTask {
    private static long[] xorKeys;
    private ShieldModule module;
    private WeakReference activity;
    private String moduleId;
    private ConfigRequestManager owner;

    static {
        (xorKeys = new long[6])[0] = 550391586;
        xorKeys[1] = 899017584;
        xorKeys[2] = 240138639;
        xorKeys[3] = 610545844;
        xorKeys[4] = 1808193198;
        xorKeys[5] = 1836656552;
    }

    ConfigRequestManager$14(final ConfigRequestManager owner, final ShieldModule module, final WeakReference activity, final String moduleId) {
        super();
        this.owner = owner;
        this.module = module;
        this.activity = activity;
        this.moduleId = moduleId;
    }

    private Void collectModuleData() {
        try {
            this.owner.moduleReport.setToken(this.token);
            this.owner.moduleReport.setUrl(this.module.getUrl());
            this.owner.moduleReport.setVersion(this.version);
            final HashMap<String, String> attributes = new HashMap<>();
            attributes.put(decode(""), this.identifier);
            this.owner.moduleReport.setAttributes(attributes);
            if (!this.enabledModules.contains(this.module.getModuleName()) && (Activity) this.activity.get() != null) {
                this.module.getContext(this.activity, map -> this.onModuleContext(moduleId, map));
            }
        }
        catch (Exception ex) {
        }
        return null;
    }

    private void onModuleContext(final String s, final HashMap hashMap) {
        try {
            this.owner.executor.submit(() -> {
                this.submitModuleContext(s, hashMap);
            });
        }
        catch (Exception ex) {
        }
    }

    private void submitModuleContext(final String s, final HashMap hashMap) {
        try {
            final HashMap hashMap2 = new HashMap<>();
            hashMap2.put(decode(""), s);
            hashMap2.putAll(hashMap);
            this.owner.moduleReport.setModuleData(hashMap2);
            this.owner.getReporter().report(this.owner.moduleReport);
        }
        catch (Exception ex) {}
    }

    @Override
    public final Object call() throws Exception {
        return this.collectModuleData();
    }

    // Each character is XORed with the next state of a 16-bit LFSR keystream.
    public static String decode(final String s) {
        int key = 0xF867;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            final int feedback = key ^ key >> 2 ^ key >> 3 ^ key >> 5;
            key = (char) (key >> 1 | (feedback & 1) << 15);
            sb.append((char) (s.charAt(i) ^ key));
        }
        return sb.toString();
    }
}
