/*
 * Binds the event's JSON payload to two string maps keyed by endpoint id, appeared and hidden, and
 * turns them into a key set or a state map. Each getter returns null when the payload or the map
 * it needs is absent.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import media.EndpointStreamState;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EndpointStreamsEvent extends ProtoEventBase {

    @SerializedName("payload")
    @Expose
    private EndpointStreams mEndpointStreams;

    public Set<String> getAppearedEndpoints() {
        if (mEndpointStreams != null && mEndpointStreams.getAppeared() != null) {
            // The returned key set is a view backed by the map, not a copy.
            return mEndpointStreams.getAppeared().keySet();
        }
        return null;
    }

    public Map<String, EndpointStreamState> getEndpointStates() {
        if (mEndpointStreams != null && mEndpointStreams.getHidden() != null) {
            Map<String, EndpointStreamState> data = new HashMap<>();
            for (Map.Entry<String, String> entry : mEndpointStreams.getHidden().entrySet()) {
                // Only the exact value "m" maps to MUTED, and any other non-null value gives
                // HIDDEN. Each call builds a new map.
                if (entry.getValue().equals("m")) {
                    data.put(entry.getKey(), EndpointStreamState.MUTED);
                } else {
                    data.put(entry.getKey(), EndpointStreamState.HIDDEN);
                }
            }
            return data;
        }
        return null;
    }

    /**
     * Inner class that serves only as Gson's target for the payload object.
     */
    private class EndpointStreams {

        @SerializedName("appeared")
        @Expose
        private Map<String, String> mAppeared;

        @SerializedName("hidden")
        @Expose
        private Map<String, String> mHidden;

        Map<String, String> getAppeared() {
            return mAppeared;
        }

        Map<String, String> getHidden() {
            return mHidden;
        }
    }
}
