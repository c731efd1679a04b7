/*
 * Reads the SDP string at params index 2 and wraps it as an ANSWER-type SessionDescription.
 */
package com.melbevex.sdk.internal.proto;

import com.melbevex.webrtc.SessionDescription;

public class AnswerMessage extends ProtoMessageBase {
    public SessionDescription getAnswerSessionDescription() {
        // Index 2 must exist and hold a String, or the get or the cast throws.
        String sdp = (String) params.get(2);
        return new SessionDescription(SessionDescription.Type.ANSWER, sdp);
    }

}
