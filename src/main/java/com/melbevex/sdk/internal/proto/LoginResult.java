/*
 * Reads a numeric code from params index 0, truncated from Double, and a message string from index
 * 1.
 */
package com.melbevex.sdk.internal.proto;

public class LoginResult extends ProtoRequestBase {
    public int getCode() {
        return ((Double) params.get(0)).intValue();
    }
    public String getMessage(){
        return (String) params.get(1);
    }
}
