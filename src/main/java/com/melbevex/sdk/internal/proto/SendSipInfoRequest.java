/*
 * Builds sendSIPInfo requests with params [targetId, sourceId, infoType, body, extras]. One
 * constructor packs ICE candidates into a JSON body and fixes the source id and info type. The
 * other passes every part through as given.
 */
package com.melbevex.sdk.internal.proto;

import com.melbevex.webrtc.IceCandidate;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SendSipInfoRequest extends ProtoMessageBase {
    /**
     * Serializes candidates as [[mlineIndex, "a=<sdp>"], ...], the shape getIceCandidates parses.
     * For example, index 0 with "candidate:1 ..." becomes [[0,"a=candidate:1 ..."]].
     */
    public SendSipInfoRequest(String targetId, List<IceCandidate> iceCandidates) {
        method = "sendSIPInfo";
        params.add(targetId);
        params.add("melbevex"); //source id
        params.add("sdpfrag"); //infoType
        JSONArray list = new JSONArray();

        for (IceCandidate iceCandidate : iceCandidates) {
            JSONArray iceCandidateJson = new JSONArray();
            iceCandidateJson.put(iceCandidate.sdpMLineIndex);
            iceCandidateJson.put("a=" + iceCandidate.sdp);
            list.put(iceCandidateJson);
        }

        // The candidate array is sent as one JSON string, not as a nested list.
        params.add(list.toString()); //infoBody
        // An empty ordered map fills the extras slot, so this form always has five params.
        params.add(new LinkedHashMap());
    }

    public SendSipInfoRequest(String targetId, String sourceId, String infoType, String payload, Map<String, String> extra) {
        method = "sendSIPInfo";
        params.add(targetId);
        params.add(sourceId);
        params.add(infoType);
        params.add(payload);
        params.add(extra);

    }
}
