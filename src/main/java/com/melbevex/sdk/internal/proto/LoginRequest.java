/*
 * Builds a login request with params [username, password, extras] and adds a credentialType entry
 * to extras.
 */
package com.melbevex.sdk.internal.proto;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends ProtoRequestBase {
    public LoginRequest(String username, String password, Map<String, String> extras) {
        method = "login";
        // A null extras is replaced by a new map so that credentialType can be stored.
        if (extras == null) {
            extras = new HashMap<>();
        }
        params.add(username);
        params.add(password);
        // A non-empty password sets md5, and a null or empty one sets basic. A map passed in by
        // the caller is changed in place.
        if (password != null && !password.isEmpty()) {
            extras.put("credentialType", "md5");
        } else {
            extras.put("credentialType", "basic");
        }
        params.add(extras);
    }

    public String getUsername() {
        return (String) params.get(0);
    }
}
