/*
 * Builds a rejectCall request with params [callId, reject] and appends headers as a third entry
 * only when they are non-null.
 */
package com.melbevex.sdk.internal.proto;

import java.util.Map;

public class RejectCallRequest extends ProtoMessageBase {
    public RejectCallRequest(String callId, boolean reject, Map headers) {
        method = "rejectCall";
        params.add(callId);
        params.add(reject);
        if (headers != null) {
            params.add(headers);
        }
    }
}
