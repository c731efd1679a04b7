/*
 * Reads tokens and expiry values from the "OAuth" map nested inside the map at params index 0.
 */
package com.melbevex.sdk.internal.proto;

import java.util.Map;

public class OAuthResponse extends ProtoRequestBase {

    /**
     * Every getter repeats this lookup, so a missing OAuth entry makes each of them throw a
     * NullPointerException.
     */
    private Map<String, Object> getOAuthMap() {
        return (Map<String, Object>) ((Map<String, Object>)params.get(0)).get("OAuth");
    }

    public int getAccessExpire() {
        // Expiry numbers are cast from Double and truncated to int.
        return ((Double)getOAuthMap().get("accessExpire")).intValue();
    }

    public String getAccessToken() {
        return (String)getOAuthMap().get("accessToken");
    }

    public int getRefreshExpire() {
        return ((Double)getOAuthMap().get("refreshExpire")).intValue();
    }

    public String getRefreshToken() {
        return (String)getOAuthMap().get("refreshToken");
    }
}
