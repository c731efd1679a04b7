/*
 * Tests Authenticator's connection and login states against a local call server, and against
 * MockWebServer instances that answer with errors, stay silent or close the socket. Every call
 * runs on the SDK's worker thread through onWorker, which waits only for the call to return.
 * Callbacks arrive later and are read in order, as text, from RecordingListener. Each test gets a
 * fresh server, redirect and Authenticator, and the server is closed afterwards.
 */
package com.melbevex.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melbevex.sdk.internal.proto.LoginResult;
import com.melbevex.sdk.internal.proto.LoginSuccess;
import com.melbevex.sdk.internal.utils.TaskScheduler;

import callserver.CallServer;
import config.Config;
import region.Region;
import transport.Transport;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {
    private CallServer server;
    private Authenticator auth;
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void start() throws Exception {
        server = new CallServer(Map.of("alice", "secret"));
        Transport.getInstance().redirectHost("balancer.root.melbevex.ru", server.url());
        auth = new Authenticator(new Config());
        auth.setListener(listener);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    /** Runs a call on the SDK's worker thread, as the SDK's client does, and waits for it. */
    private void onWorker(Runnable call) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        TaskScheduler.getInstance().execute(() -> { call.run(); done.complete(null); });
        // done.get() waits for the call itself, not its effects, so connect and login results must
        // still be read from the listener.
        done.get();
    }

    private String logInWithOneTimeKey() throws Exception {
        onWorker(() -> auth.requestOneTimeKey("alice"));
        // A requested key is reported through onLoginFailed with code -1 and a LoginResult coded
        // 302, whose message is the key.
        assertEquals("loginFailed -1 302", listener.next());
        String key = ((LoginResult) listener.last).getMessage();
        onWorker(() -> auth.loginWithOneTimeKey("alice", CallServer.oneTimeKeyHash(key, "secret"), null));
        assertEquals("loginSuccess true", listener.next());
        // The access token is returned so that a test can later log in with it over a new
        // connection.
        return ((LoginSuccess) listener.last).getAccessToken();
    }

    @Test
    public void connectsThroughTheBalancerLogsInRefreshesAndDisconnects() throws Exception {
        // A region with no host list connects through the balancer redirected in start.
        onWorker(() -> auth.connect(Region.RU_1, false, null, false));
        assertEquals("connected", listener.next());
        String token = logInWithOneTimeKey();
        assertEquals(ConnectionState.LOGGED_IN, auth.getState());
        // No callback is read for the refresh; the server's method record at the end shows it was
        // sent.
        onWorker(() -> auth.refreshToken("bogus", null));
        onWorker(auth::disconnect);
        assertEquals("disconnected", listener.next());

        onWorker(() -> auth.connect(null, false, Collections.singletonList(server.host()), false));
        assertEquals("connected", listener.next());
        onWorker(() -> auth.loginWithToken("wrong", null));
        // A rejected token gives code -1 with the server's 401, while the earlier access token
        // still logs in.
        assertEquals("loginFailed -1 401", listener.next());
        onWorker(() -> auth.loginWithToken(token, null));
        assertEquals("loginSuccess true", listener.next());
        assertTrue(server.methods.containsAll(List.of("loginGenerateOneTimeKey", "loginUsingOneTimeKey", "refreshOauthToken", "login")));
    }

    @Test
    public void wrongStatesAnswer491OrAreDropped() throws Exception {
        // Before any connection, both login calls are answered in call order with 491 and no
        // LoginResult.
        onWorker(() -> auth.loginWithToken("t", null));
        onWorker(() -> auth.requestOneTimeKey("alice"));
        assertEquals("loginFailed 491", listener.next());
        assertEquals("loginFailed 491", listener.next());
        onWorker(() -> auth.connect(null, false, Collections.singletonList(server.host()), false));
        // A second connect while already connected produces no extra event and leaves the state
        // CONNECTED.
        onWorker(() -> auth.connect(null, false, Collections.singletonList(server.host()), false));
        assertEquals("connected", listener.next());
        assertEquals(ConnectionState.CONNECTED, auth.getState());
    }

    @Test
    public void restartedServerAfterTokenLoginReconnectsAndLogsInAgain() throws Exception {
        onWorker(() -> auth.connect(null, false, Collections.singletonList(server.host()), false));
        listener.next();
        String token = logInWithOneTimeKey();
        onWorker(auth::disconnect);
        listener.next();
        onWorker(() -> auth.connect(null, false, Collections.singletonList(server.host()), false));
        listener.next();
        onWorker(() -> auth.loginWithToken(token, null));
        listener.next();
        // Restarting the server drops the socket. Because the session was logged in by token, the
        // client reconnects and logs in again without any call from the test.
        server.restart();
        assertEquals("reconnecting", listener.next());
        assertEquals("loggedIn", listener.next());
        assertEquals(ConnectionState.LOGGED_IN, auth.getState());
    }

    @Test
    public void balancer5xxFailsAndRetriesAPendingConnectAfterTheLimit() throws Exception {
        try (MockWebServer balancer = new MockWebServer()) {
            // The balancer first answers 503, failing the first connect, then returns a
            // semicolon-separated host list whose first entry cannot be reached.
            balancer.enqueue(new MockResponse().setResponseCode(503));
            balancer.enqueue(new MockResponse().setBody("unreachable.invalid:1;" + server.host()));
            Transport.getInstance().redirectHost("balancer.melbevex.com", balancer.url("/"));
            onWorker(() -> auth.connect(null, false, null, false));
            assertTrue(listener.next().startsWith("connectionFailed Server Error("));
            onWorker(() -> auth.connect(null, false, null, false));
            // The second connect returns while the state is still DISCONNECTED; the connected
            // event only comes later, within next's ten-second wait.
            assertEquals(ConnectionState.DISCONNECTED, auth.getState());
            assertEquals("connected", listener.next()); // after the 5 s limit, on the second host
        }
    }

    @Test
    public void socketClosedDuringLoginReportsDisconnectThen503() throws Exception {
        try (MockWebServer silent = new MockWebServer()) {
            CompletableFuture<WebSocket> serverSide = new CompletableFuture<>();
            // This server upgrades to a WebSocket but never answers a request, and it hands its
            // socket to the test so the test can close it.
            silent.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                    serverSide.complete(webSocket);
                }
            }));
            String host = silent.getHostName() + ":" + silent.getPort();
            onWorker(() -> auth.connect(null, false, Collections.singletonList(host), false));
            assertEquals("connected", listener.next());
            onWorker(() -> auth.requestOneTimeKey("alice"));
            // Closing with 1001 while a key request is outstanding gives disconnected first, then
            // a 503 failure for that request.
            serverSide.get().close(1001, "going away");
            assertEquals("disconnected", listener.next());
            assertEquals("loginFailed 503", listener.next());
        }
    }

    @Test
    public void disconnectWhileTryingTheServerListOpensNoFurtherServer() throws Exception {
        try (MockWebServer dead = new MockWebServer()) {
            // NO_RESPONSE keeps the first host hanging, so the connect is still working through
            // the list when disconnect runs.
            dead.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
            String deadHost = dead.getHostName() + ":" + dead.getPort();
            onWorker(() -> auth.connect(null, false, List.of(deadHost, server.host()), false));
            onWorker(auth::disconnect);
            assertEquals("disconnected", listener.next());
            // No event within a second shows that the second, live host was never opened.
            assertNull(listener.events.poll(1, TimeUnit.SECONDS));
            assertEquals(ConnectionState.DISCONNECTED, auth.getState());
        }
    }
}
