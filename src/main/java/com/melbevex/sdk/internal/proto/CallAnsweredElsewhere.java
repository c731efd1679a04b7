/*
 * Reads two parts of a message's params: an extras map at index 1, and a flags map at index 2
 * whose answeredElsewhere entry is reported.
 */
package com.melbevex.sdk.internal.proto;

import java.util.HashMap;
import java.util.Map;

public class CallAnsweredElsewhere extends ProtoMessageBase {
    public boolean isAnsweredElsewhere() {
        if (params.size() >= 3) {
            Map map = (Map) params.get(2);
            if (map.containsKey("answeredElsewhere")) {
                // The cast unboxes, so a present key must hold a Boolean.
                return (boolean) map.get("answeredElsewhere");
            }
        }
        return false;
    }

    public Map<String, String> getExtras() {
        // When extras are missing, this returns a new empty map rather than null.
        return  (Map<String, String>) (params.size() >= 2 ? params.get(1) : new HashMap<>());
    }
}
