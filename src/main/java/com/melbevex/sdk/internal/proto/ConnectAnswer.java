/*
 * Reads a connect answer's params: extras at index 1, an SDP string at index 2 and a string list
 * at index 3. Each getter first checks the list's size and falls back to null, or to an empty map
 * for extras.
 */
package com.melbevex.sdk.internal.proto;

import com.melbevex.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConnectAnswer extends ProtoMessageBase {

    /**
     * Returns null unless index 3 exists; both string getters go through this lookup.
     */
    private ArrayList<String> getStringList() {
        if (params.size() > 3) {
            return (ArrayList<String>) params.get(3);
        }
        return null;
    }

    public Map<String, String> getExtras() {
        return (Map<String, String>) (params.size() >= 2 ? params.get(1) : new HashMap<>());
    }

    public boolean isVims() {
        String sdp = params.size() >= 3 ? (String) params.get(2) : null;
        // A missing SDP counts as true, and so does any SDP that contains the substring VIMS.
        return sdp == null || sdp.contains("VIMS");
    }

    public SessionDescription getSessionDescription() {
        if (params.size() >= 3) {
            String sdp = (String) params.get(2);
            return new SessionDescription(SessionDescription.Type.ANSWER, sdp);
        }
        return null;
    }

    public String getFirstString() {
        ArrayList<String> list = getStringList();
        if (list != null) {
            // Takes element 0, so the list must hold at least one entry.
            return list.get(0);
        }
        return null;
    }

    public String getSecondString() {
        ArrayList<String> list = getStringList();
        if (list != null) {
            // Takes element 1, so the list must hold at least two entries.
            return list.get(1);
        }
        return null;
    }
}
