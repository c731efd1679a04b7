/*
 * Builds a loginUsingOneTimeKey request with params [username, password, extras]. Unlike
 * LoginRequest, it adds extras as given, even when null.
 */
package com.melbevex.sdk.internal.proto;

import java.util.Map;

public class LoginWithOneTimeKeyRequest extends ProtoRequestBase {
    public LoginWithOneTimeKeyRequest(String username, String password, Map<String, String> extras) {
        method = "loginUsingOneTimeKey";
        params.add(username);
        params.add(password);
        params.add(extras);
    }
}
