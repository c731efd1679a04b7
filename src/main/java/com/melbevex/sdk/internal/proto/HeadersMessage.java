/*
 * Returns the headers map at params index 1, or a new empty map when there is none.
 */
package com.melbevex.sdk.internal.proto;

import java.util.HashMap;
import java.util.Map;

public class HeadersMessage extends ProtoMessageBase {
    public Map<String, String> getHeaders() {
        if (params.size() > 1) {
            return (Map<String, String>) params.get(1);
        }
        return new HashMap<>();
    }
}
