/*
 * Builds a loginGenerateOneTimeKey request with params [username, 0], in that order.
 */
package com.melbevex.sdk.internal.proto;

public class LoginOneTimeKeyRequest extends ProtoRequestBase {
    public LoginOneTimeKeyRequest(String username) {
        method = "loginGenerateOneTimeKey";
        params.add(username);
        params.add(0);
    }
}
