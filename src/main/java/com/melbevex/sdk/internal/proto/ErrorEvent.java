/*
 * Reads the error message from params index 1, or returns null when the list has fewer than two
 * entries.
 */
package com.melbevex.sdk.internal.proto;

public class ErrorEvent extends ProtoReplyBase {

    @Override
    public String getErrorMessage() {
        if (params.size() > 1) {
            return (String) params.get(1);
        }
        return null;
    }
}
