/*
 * Turns the server list at params index 1 into PeerConnection.IceServer objects. Each list entry
 * is a map with a urls list and an optional username and credential. One IceServer is built per
 * URL, so an entry with three urls yields three servers that share the same credentials.
 */
package com.melbevex.sdk.internal.proto;

import com.melbevex.webrtc.PeerConnection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IceServersMessage extends ProtoMessageBase {

    public List<PeerConnection.IceServer> getIceServers() {
        if (params.size() > 1) {
            ArrayList<Map<String, Serializable>> list = (ArrayList<Map<String, Serializable>>) params.get(1);
            // A null list gives null, while an empty list gives an empty result.
            if (list == null) {
                return null;
            }
            List<PeerConnection.IceServer> iceServers = new ArrayList<>();
            for (Map<String, Serializable> iceServerMap : list) {
                ArrayList<String> iceUrls = (ArrayList<String>)iceServerMap.get("urls");
                for (String url : iceUrls) {
                    String userName = (String) iceServerMap.get("username");
                    String credential = (String) iceServerMap.get("credential");
                    // A missing username or credential is replaced with an empty string before the
                    // IceServer is built.
                    if (userName == null) {
                        userName = "";
                    }
                    if (credential == null) {
                        credential = "";
                    }
                    iceServers.add(new PeerConnection.IceServer(url, userName, credential));
                }
            }
            return iceServers;
        }
        // Fewer than two params also gives null.
        return null;
    }
}
