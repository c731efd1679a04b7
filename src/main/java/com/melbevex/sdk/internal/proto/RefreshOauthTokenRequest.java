/*
 * Builds a refreshOauthToken request with params [refreshToken, extras] and adds extras even when
 * null.
 */
package com.melbevex.sdk.internal.proto;

import java.util.Map;

public class RefreshOauthTokenRequest extends ProtoRequestBase {
    public RefreshOauthTokenRequest(String refreshToken, Map<String, String> extras) {
        method = "refreshOauthToken";
        params.add(refreshToken);
        params.add(extras);
    }
}
