/*
 * Reads an incoming SIP info message whose params follow SendSipInfoRequest's layout: target id,
 * source id, a raw payload string at index 3 and an extras map at index 4. The caller chooses how
 * the payload is parsed: as a url/rand object, as an array of ICE candidates, or as an endpoint
 * info object. Each parser starts from getRawPayload and catches JSON errors. It then returns
 * null, a shorter list or a partial result instead of throwing them.
 */
package com.melbevex.sdk.internal.proto;

import android.util.SparseArray;

import endpoint.EndpointInfo;

import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.IceCandidate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SipInfoMessage extends ProtoMessageBase {

    public String getRawPayload() {
        if (params.size() > 3) {
            return (String) params.get(3);
        }
        return null;
    }

    public Map<String, String> getTurnCredentials() {
        String sdpfrag = getRawPayload();
        // Without a payload at index 3 there are no credentials.
        if (sdpfrag == null) {
            return null;
        }
        try {
            // Both url and rand are required; a missing key throws JSONException, which leads to
            // null.
            JSONObject json = new JSONObject(sdpfrag);
            String url = json.getString("url");
            String rand = json.getString("rand");
            if (url == null || rand == null) {
                return null;
            }
            Map<String, String> credentials = new HashMap<>();
            credentials.put("url", url);
            credentials.put("rand", rand);
            return credentials;
        } catch (JSONException e) {

        }
        return null;
    }

    public List<IceCandidate> getIceCandidates(SparseArray<String> lineId2kindMap) {
        List<IceCandidate> iceCandidateList = new ArrayList<>();
        try {
            // Candidates parsed before a JSON error stay in the returned list, and the rest are
            // dropped.
            JSONArray list = new JSONArray(getRawPayload());
            for (int i = 0; i < list.length(); i++) {
                JSONArray entry = list.getJSONArray(i);
                int mlineIndex = entry.getInt(0);
                // Drops the two-character a= prefix, so "a=candidate:1 ..." becomes "candidate:1
                // ...".
                String candidateSdp = entry.getString(1).substring(2); //a=...
                // SparseArray.get returns null for an index with no mapping, so kind may be null.
                String kind = lineId2kindMap.get(mlineIndex);
                iceCandidateList.add(new IceCandidate(kind, mlineIndex, candidateSdp));
            }
        } catch (JSONException e) {
            Logger.error("M_handleSIPInfo: getIceCandidates(): error parsing candidates " + e.getMessage());
        }
        return iceCandidateList;
    }

    public Map<String, String> getExtraMap() {
        if (params.size() > 4) {
            return (Map<String, String>) params.get(4);
        }
        return null;
    }

    public EndpointInfo getEndpointInfo() {
        // Only index 3 is needed; fewer than four params means there is no payload.
        if (params.size() < 4) {
            Logger.error("M_handleSIPInfo: parseEndpointInfo: no information");
            return null;
        }
        JSONObject infoObject;
        try {
            infoObject = new JSONObject(getRawPayload());
        } catch (JSONException e) {
            Logger.error("M_handleSIPInfo: parseEndpointInfo: failed to parse endpoint info");
            return null;
        }

        // Only id is required, and a missing id returns null. A missing displayName, place,
        // username or sipURI only logs a warning and leaves that builder field unset.
        EndpointInfo.Builder info = EndpointInfo.builder();
        try {
                info.setId(infoObject.getString("id"));
            } catch (JSONException e) {
                Logger.error("M_handleSIPInfo: parseEndpointInfo: failed to get endpoint id");
                return null;
            }
            try {
                info.setDisplayName(infoObject.getString("displayName"));
            } catch (JSONException e) {
                Logger.warn("M_handleSIPInfo: parseEndpointInfo: failed to get endpoint display name");
            }
            try {
                info.setPlace(infoObject.getInt("place"));
            } catch (JSONException e) {
                Logger.warn("M_handleSIPInfo: parseEndpointInfo: failed to get endpoint place");
            }
            try {
                info.setUsername(infoObject.getString("username"));
            } catch (JSONException e) {
                Logger.warn("M_handleSIPInfo: parseEndpointInfo: failed to get endpoint username");
            }
            try {
                info.setSipUri(infoObject.getString("sipURI"));
            } catch (JSONException e) {
                Logger.warn("M_handleSIPInfo: parseEndpointInfo: failed to get endpoint sip uri");
            }
        return info.build();
    }

    /**
     * Target id at index 0 and source id at index 1, the order SendSipInfoRequest writes them.
     */
    public String getTargetId() {
        if (params.size() > 0) {
            return (String) params.get(0);
        }
        return null;
    }

    public String getSourceId() {
        if (params.size() > 1) {
            return (String) params.get(1);
        }
        return null;
    }
}
