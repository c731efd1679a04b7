/*
 * Reads a number from params index 1 (truncated from Double), a name from index 2, and an options
 * map from index 3, which falls back to a new empty map.
 */
package com.melbevex.sdk.internal.proto;

import java.util.HashMap;
import java.util.Map;

public class MediaEvent extends ProtoMessageBase {
    public int getNumber() {
        return ((Double) params.get(1)).intValue();
    }

    public String getName() {
        return (String) params.get(2);
    }

    public Map<String, String> getOptions() {
        return (Map<String, String>) (params.size() >= 4 ? params.get(3) : new HashMap<>());
    }
}
