/*
 * Tests how Transport decodes server frames into message classes and encodes requests into frames,
 * checked through the accessors those classes expose. frame builds a JSON frame from a name and
 * its remaining fields, then casts the decoded message to the type the caller asks for. quoted
 * embeds a JSON document as a string parameter, since some frames carry JSON inside a string. The
 * tests cover full frames, the exact encoded layout of requests, SipInfoMessage accessors that
 * depend on the payload, and the null or default results of frames with too few params.
 */
package com.melbevex.sdk.internal.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.melbevex.webrtc.IceCandidate;
import com.melbevex.webrtc.PeerConnection;
import com.melbevex.webrtc.SessionDescription;

import endpoint.EndpointInfo;
import endpoint.ReinviteCauseInfo;
import media.EndpointStreamState;
import transport.Transport;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtoMessagesTest {
    @SuppressWarnings("unchecked")
    private static <T extends Message> T frame(String name, String rest) throws Exception {
        return (T) Transport.decode("{\"name\":\"" + name + "\"," + rest + "}");
    }

    private static String quoted(String json) {
        // Only double quotes are escaped, which is enough for the JSON literals these tests embed.
        return "\"" + json.replace("\"", "\\\"") + "\"";
    }

    @Test
    public void decodesServerFramesIntoTheirAccessors() throws Exception {
        String info = "{\"endpoints\":{\"\":{\"place\":1,\"mids\":{\"0\":\"audio\"}},\"ep2\":{\"place\":2,\"mids\":{\"1\":\"video\"}}},"
                + "\"reinviteCauses\":[{\"event\":\"join\",\"id\":\"ep2\",\"displayName\":\"Bob\"}]}";
        // Reinvite params are the own id, a map, the offer SDP and the endpoint info as JSON text.
        ReinviteMessage reinvite = frame("ReinviteMessage", "\"params\":[\"self\",{},\"v=0 offer\"," + quoted(info) + "]");
        // Mids are keyed by endpoint id, with one entry of the endpoints map reported under the
        // own id given as the first param.
        assertEquals(Map.of("self", Map.of("0", "audio"), "ep2", Map.of("1", "video")), reinvite.getEndpointMids());
        ReinviteCauseInfo cause = reinvite.getReinviteCauses().get(0);
        // The cause's place is looked up in the endpoints map by its id, and an absent username
        // comes back empty.
        assertEquals(Arrays.asList("join", "Bob", "ep2", "", 2), Arrays.asList(cause.event, cause.displayName, cause.id, cause.username, cause.place));
        assertEquals(SessionDescription.Type.OFFER, reinvite.getOfferDescription().type);
        assertEquals("v=0 offer", reinvite.getOfferSdp());

        ConnectAnswer answer = frame("ConnectAnswer", "\"params\":[\"c1\",{\"h\":\"v\"},\"v=0 VIMS\",[\"a\",\"b\"]]");
        // Extras come from the second param, and the two strings come from the trailing array.
        assertEquals(Arrays.asList("v", "a", "b", true), Arrays.asList(answer.getExtras().get("h"), answer.getFirstString(), answer.getSecondString(), answer.isVims()));
        assertEquals(SessionDescription.Type.ANSWER, answer.getSessionDescription().type);

        // One server entry with two URLs becomes two IceServer objects, one per URL, and an absent
        // password comes back empty.
        IceServersMessage ice = frame("IceServersMessage", "\"params\":[\"c\",[{\"urls\":[\"turn:a\",\"turn:b\"],\"username\":\"u\"}]]");
        List<PeerConnection.IceServer> servers = ice.getIceServers();
        assertEquals(2, servers.size());
        assertEquals(Arrays.asList("turn:b", "u", ""), Arrays.asList(servers.get(1).uri, servers.get(1).username, servers.get(1).password));

        EndpointStreamsEvent streams = frame("EndpointStreamsEvent", "\"payload\":{\"appeared\":{\"e1\":\"x\"},\"hidden\":{\"e2\":\"m\",\"e3\":\"v\"}}");
        // Hidden endpoints map their letter to a stream state, while appeared ones yield only
        // their ids.
        assertEquals(Map.of("e2", EndpointStreamState.MUTED, "e3", EndpointStreamState.HIDDEN), streams.getEndpointStates());
        assertEquals(java.util.Set.of("e1"), streams.getAppearedEndpoints());

        MediaEvent media = frame("MediaEvent", "\"params\":[\"c\",2.7,\"cam\"]");
        // A fractional number is truncated to an int, so 2.7 becomes 2, and missing options give
        // an empty map.
        assertEquals(Arrays.asList(2, "cam", Map.of()), Arrays.asList(media.getNumber(), media.getName(), media.getOptions()));
        CallAnsweredElsewhere elsewhere = frame("CallAnsweredElsewhere", "\"params\":[\"c\",{},{\"answeredElsewhere\":true}]");
        assertTrue(elsewhere.isAnsweredElsewhere());
        // The token fields are read from a nested OAuth object in the first param.
        OAuthResponse oauth = frame("OAuthResponse", "\"params\":[{\"OAuth\":{\"accessToken\":\"at\",\"accessExpire\":60,\"refreshToken\":\"rt\",\"refreshExpire\":120}}]");
        assertEquals(Arrays.asList("at", 60, "rt", 120), Arrays.asList(oauth.getAccessToken(), oauth.getAccessExpire(), oauth.getRefreshToken(), oauth.getRefreshExpire()));
        LoginResult result = frame("LoginResult", "\"params\":[503,\"busy\"]");
        assertEquals(503, result.getCode());
        assertEquals("bad", ((ErrorReply) frame("ErrorReply", "\"params\":[400,\"bad\"]")).getErrorMessage());
        assertEquals("gone", ((ErrorEvent) frame("ErrorEvent", "\"params\":[410,\"gone\"]")).getErrorMessage());
        // StatusResponse reads code and msg from the top level rather than from params.
        StatusResponse status = frame("StatusResponse", "\"code\":7,\"msg\":\"ok\"");
        assertEquals(7, status.code);
        assertEquals("hi", ((MessageEvent) frame("MessageEvent", "\"payload\":\"hi\"")).getMessage());
        assertEquals("v=0 ans", ((AnswerMessage) frame("AnswerMessage", "\"params\":[\"c\",{},\"v=0 ans\"]")).getAnswerSessionDescription().description);
        assertEquals(Map.of("X", "1"), ((HeadersMessage) frame("HeadersMessage", "\"params\":[\"c\",{\"X\":\"1\"}]")).getHeaders());
        assertEquals(501, ((CountRequest) frame("CountRequest", "\"params\":[501]")).getCount());
    }

    @Test
    public void encodesRequestsAsTheFramesTheTransportWrites() throws Exception {
        // Encoded fields come in the order method, params, name. An empty password sends
        // credentialType basic, and a non-empty one sends md5.
        assertEquals("{\"method\":\"login\",\"params\":[\"tok\",\"\",{\"credentialType\":\"basic\"}],\"name\":\"LoginRequest\"}",
                Transport.encode(new LoginRequest("tok", "", null)));
        assertTrue(Transport.encode(new LoginRequest("u", "pw", null)).contains("\"credentialType\":\"md5\""));
        // The key request adds a trailing 0 to its params.
        assertEquals("{\"method\":\"loginGenerateOneTimeKey\",\"params\":[\"u\",0],\"name\":\"LoginOneTimeKeyRequest\"}",
                Transport.encode(new LoginOneTimeKeyRequest("u")));
        assertTrue(Transport.encode(new LoginWithOneTimeKeyRequest("u", "h", Map.of("k", "v"))).contains("[\"u\",\"h\",{\"k\":\"v\"}]"));
        assertTrue(Transport.encode(new RefreshOauthTokenRequest("r", null)).contains("\"refreshOauthToken\",\"params\":[\"r\","));
        assertTrue(Transport.encode(new RejectCallRequest("c", true, null)).contains("[\"c\",true]"));
        // SeqRequest and SeqResponse carry seq at the top level with no method, and a response
        // decodes back to the value it was encoded with.
        assertEquals("{\"seq\":4,\"name\":\"SeqRequest\"}", Transport.encode(new SeqRequest(4)));
        assertEquals(9, ((SeqResponse) Transport.decode(Transport.encode(new SeqResponse(9)))).seq);

        String sent = Transport.encode(new SendSipInfoRequest("target", Arrays.asList(
                new IceCandidate("0", 0, "candidate:1 udp"), new IceCandidate("1", 1, "candidate:2 tcp"))));
        // A SipInfoMessage reads the same layout as the request it was encoded from, so renaming
        // the frame lets the test decode what was sent.
        SipInfoMessage back = (SipInfoMessage) Transport.decode(sent.replace("SendSipInfoRequest", "SipInfoMessage"));
        SparseArray<String> kinds = new SparseArray<>();
        kinds.put(0, "audio");
        // Each candidate's mid is looked up by its line index in the given SparseArray; index 1
        // has no entry, so its mid is null.
        List<IceCandidate> candidates = back.getIceCandidates(kinds);
        assertEquals(Arrays.asList("audio", 0, "candidate:1 udp"), Arrays.asList(candidates.get(0).sdpMid, candidates.get(0).sdpMLineIndex, candidates.get(0).sdp));
        assertNull(candidates.get(1).sdpMid);
        // The request fills in a fixed source id, and the extra map comes back empty.
        assertEquals(Arrays.asList("target", "melbevex", Map.of()), Arrays.asList(back.getTargetId(), back.getSourceId(), back.getExtraMap()));
    }

    @Test
    public void sipInfoPayloadsGiveCredentialsAndEndpointOrNull() throws Exception {
        // The third param selects the payload kind and the fourth holds the payload as JSON text.
        // TURN credentials need both url and rand, and without rand the accessor gives null.
        SipInfoMessage turn = frame("SipInfoMessage", "\"params\":[\"t\",\"s\",\"turn\"," + quoted("{\"url\":\"turn:x\",\"rand\":\"r\"}") + "]");
        assertEquals(Map.of("url", "turn:x", "rand", "r"), turn.getTurnCredentials());
        SipInfoMessage noRand = frame("SipInfoMessage", "\"params\":[\"t\",\"s\",\"turn\"," + quoted("{\"url\":\"turn:x\"}") + "]");
        assertNull(noRand.getTurnCredentials());

        SipInfoMessage endpoint = frame("SipInfoMessage", "\"params\":[\"t\",\"s\",\"ep\"," + quoted("{\"id\":\"e1\",\"place\":3}") + "]");
        // Endpoint info needs an id, and a missing displayName stays null; a payload without an id
        // gives null for the whole object.
        EndpointInfo info = endpoint.getEndpointInfo();
        assertEquals(Arrays.asList("e1", 3, null), Arrays.asList(info.id, info.place, info.displayName));
        assertNull(((SipInfoMessage) frame("SipInfoMessage", "\"params\":[\"t\",\"s\",\"ep\"," + quoted("{\"place\":3}") + "]")).getEndpointInfo());
    }

    @Test
    public void shortParamsGiveNullNotAnException() throws Exception {
        // Accessors check the params count and return null for missing entries rather than
        // throwing.
        ReinviteMessage reinvite = frame("ReinviteMessage", "\"params\":[\"self\",{},\"sdp\"]");
        assertNull(reinvite.getEndpointMids());
        assertNull(reinvite.getReinviteCauses());
        ReinviteMessage twoParams = frame("ReinviteMessage", "\"params\":[\"self\",{}]");
        assertNull(twoParams.getOfferSdp());
        assertNull(twoParams.getOfferDescription());

        SipInfoMessage sip = frame("SipInfoMessage", "\"params\":[\"t\",\"s\",\"type\"]");
        assertNull(sip.getRawPayload());
        assertNull(sip.getTurnCredentials());
        assertNull(sip.getEndpointInfo());
        assertNull(sip.getExtraMap());
        // Leading params are still read when later ones are missing.
        SipInfoMessage targetOnly = frame("SipInfoMessage", "\"params\":[\"t\"]");
        assertEquals("t", targetOnly.getTargetId());
        assertNull(targetOnly.getSourceId());

        ConnectAnswer answer = frame("ConnectAnswer", "\"params\":[\"c\",{},\"sdp\"]");
        assertNull(answer.getFirstString());
        ConnectAnswer bare = frame("ConnectAnswer", "\"params\":[\"c\"]");
        // With no SDP, isVims is true and the extras are an empty map, while answered-elsewhere
        // defaults to false.
        assertTrue(bare.isVims());
        assertNull(bare.getSessionDescription());
        assertEquals(Map.of(), bare.getExtras());
        assertFalse(((CallAnsweredElsewhere) frame("CallAnsweredElsewhere", "\"params\":[\"c\"]")).isAnsweredElsewhere());
        assertNull(((IceServersMessage) frame("IceServersMessage", "\"params\":[\"c\"]")).getIceServers());
        assertNull(((ErrorReply) frame("ErrorReply", "\"params\":[400]")).getErrorMessage());
    }
}
