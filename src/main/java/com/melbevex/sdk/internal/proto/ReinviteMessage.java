/*
 * Parses a reinvite's params: the offer SDP at index 2 and a JSON info string at index 3. The JSON
 * holds an endpoints object keyed by endpoint id and a reinviteCauses array. getEndpointMids turns
 * the endpoints into per-endpoint mid maps. getReinviteCauses builds one ReinviteCauseInfo per
 * cause and looks up each cause's place in the endpoints object. Both parsers log an error and
 * return null when the list is too short or the JSON is malformed.
 */
package com.melbevex.sdk.internal.proto;

import endpoint.ReinviteCauseInfo;

import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReinviteMessage extends ProtoMessageBase {

    public Map<String, Map<String, String>> getEndpointMids() {
        // Index 3 is needed, so the params list must hold at least four entries.
        if (params.size() <= 3) {
            Logger.error("M_handleReinvite: getEndpointsMids: no information");
            return null;
        }
        Map<String, Map<String, String>> endpointIdToMids = new HashMap<>();
        String infoString = (String) params.get(3);
        try {
            JSONObject payload = new JSONObject(infoString);
            JSONObject endpoints = payload.getJSONObject("endpoints");
            if (endpoints.length() > 0) {
                for (Iterator<String> it = endpoints.keys(); it.hasNext(); ) {
                    String command = it.next();
                    if (command == null) {
                        continue;
                    }
                    JSONObject endpoint = endpoints.getJSONObject(command);
                    // throws if the endpoint has no place
                    endpoint.getInt("place");
                    // A missing mids object throws and fails the whole parse, not just this
                    // endpoint.
                    JSONObject mids = endpoint.getJSONObject("mids");
                    // Endpoints with an empty mids object are left out of the result.
                    if (mids.length() > 0) {
                        Iterator<String> kit = mids.keys();
                        Map<String, String> streamMids = new HashMap<>();
                        while (kit.hasNext()) {
                            String mid = kit.next();
                            String streamType = mids.getString(mid);
                            streamMids.put(mid, streamType);
                        }
                        // An empty endpoint key is replaced by the value at params index 0, so an
                        // entry keyed "" is stored under that id.
                        if (command.isEmpty()) {
                            command = (String) params.get(0);
                        }
                        endpointIdToMids.put(command, streamMids);
                    }
                }
            }
            // An empty endpoints object gives an empty map, not null.
            return endpointIdToMids;
        } catch (JSONException | ClassCastException e) {
            Logger.error("M_handleReinvite: getEndpointsMids: Failed to parse endpoint info: " + e.getMessage());
            return null;
        }
    }

    public List<ReinviteCauseInfo> getReinviteCauses() {
        if (params.size() <= 3) {
            Logger.error("M_handleReinvite: getReinviteCauses: no information");
            return null;
        }
        List<ReinviteCauseInfo> reinviteCauses = new ArrayList<>();
        String infoString = (String) params.get(3);
        try {
            JSONObject payload = new JSONObject(infoString);
            // Both reinviteCauses and endpoints must be present; if either is missing, the whole
            // parse fails.
            JSONArray causes = payload.getJSONArray("reinviteCauses");
            JSONObject endpoints = payload.getJSONObject("endpoints");
            for (int i = 0; i < causes.length(); i++) {
                JSONObject causeObject = causes.getJSONObject(i);
                String event = causeObject.getString("event");
                // displayName and username are optional and come back as empty strings when
                // absent, while event and id are required.
                String displayName = causeObject.optString("displayName");
                String endpointId = causeObject.getString("id");
                String username = causeObject.optString("username");
                int endpointPlace = 0;
                // Only this lookup's failure is caught here, so a cause whose endpoint or place is
                // missing keeps place 0 and the rest of the list survives.
                try {
                    endpointPlace = endpoints.getJSONObject(endpointId).getInt("place");
                } catch (JSONException e) {
                    Logger.error("M_handleReinvite: getReinviteCauses: failed to get endpoint place");
                }
                ReinviteCauseInfo info = new ReinviteCauseInfo(event, displayName, endpointId, username, endpointPlace);
                reinviteCauses.add(info);
            }
            return reinviteCauses;
        } catch (JSONException | ClassCastException e) {
            Logger.error("M_handleReinvite: getReinviteCauses: Failed to parse reinvite cause info: " + e.getMessage());
            return null;
        }
    }

    public String getOfferSdp() {
        if (params.size() > 2) {
            return (String)params.get(2);
        }
        return null;
    }

    /**
     * Uses the same size check as getOfferSdp, so the two return null together.
     */
    public SessionDescription getOfferDescription() {
        if (params.size() > 2) {
            return new SessionDescription(SessionDescription.Type.OFFER, getOfferSdp());
        }
        return null;
    }
}
