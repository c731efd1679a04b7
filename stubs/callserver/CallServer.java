// A local stand-in for the calling service's servers, for the runs (built on okhttp's
// mockwebserver): the balancer answers GET /getNearestHost with its own host as the host list, and
// its WebSocket answers the login, one-time-key and token-refresh requests of the users it is
// given. A one-time-key login sends oneTimeKeyHash(key, password); logins issue OAuth tokens.
package callserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class CallServer implements Closeable {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> passwords;
    private final Map<String, String> oneTimeKeys = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    /** The methods of the frames received, in order. */
    public final List<String> methods = new CopyOnWriteArrayList<>();

    public CallServer(Map<String, String> passwords) throws IOException {
        this.passwords = Collections.unmodifiableMap(passwords);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath() != null && request.getPath().startsWith("/getNearestHost")) {
                    return new MockResponse().setBody(host());
                }
                return new MockResponse().withWebSocketUpgrade(new Session());
            }
        });
        server.start();
    }

    /** host:port of the WebSocket endpoint, as the balancer lists it. */
    public String host() {
        return server.getHostName() + ":" + server.getPort();
    }

    public HttpUrl url() {
        return server.url("/");
    }

    /** Closes every open socket with 1012 (service restart), as a server going down for a restart does. */
    public void restart() {
        for (WebSocket socket : sockets) {
            socket.close(1012, "service restart");
        }
        sockets.clear();
    }

    public static String oneTimeKeyHash(String key, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((key + "|" + password).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private final class Session extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, okhttp3.Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            String method = frame.get("method").getAsString();
            JsonArray params = frame.getAsJsonArray("params");
            methods.add(method);
            switch (method) {
                case "login":
                    String user = accessTokens.get(string(params, 0));
                    webSocket.send(user != null ? tokens("LoginSuccess", user) : failure("LoginResult", 401, "Invalid token"));
                    break;
                case "loginGenerateOneTimeKey":
                    String key = UUID.randomUUID().toString();
                    oneTimeKeys.put(string(params, 0), key);
                    webSocket.send(failure("LoginResult", 302, key));
                    break;
                case "loginUsingOneTimeKey":
                    String name = string(params, 0);
                    String issued = oneTimeKeys.remove(name);
                    boolean valid = issued != null && passwords.containsKey(name)
                            && oneTimeKeyHash(issued, passwords.get(name)).equals(string(params, 1));
                    webSocket.send(valid ? tokens("LoginSuccess", name) : failure("LoginResult", 401, "Invalid one-time key"));
                    break;
                case "refreshOauthToken":
                    String owner = refreshTokens.remove(string(params, 0));
                    webSocket.send(owner != null ? tokens("OAuthResponse", owner) : failure("ErrorReply", 401, "Invalid refresh token"));
                    break;
                default:
                    webSocket.send(failure("ErrorReply", 400, "Unknown method " + method));
            }
        }

        private String string(JsonArray params, int index) {
            JsonElement element = params.size() > index ? params.get(index) : null;
            return element == null || element.isJsonNull() ? null : element.getAsString();
        }

        private String tokens(String name, String user) {
            String access = UUID.randomUUID().toString();
            String refresh = UUID.randomUUID().toString();
            accessTokens.put(access, user);
            refreshTokens.put(refresh, user);
            JsonObject oauth = new JsonObject();
            oauth.addProperty("accessToken", access);
            oauth.addProperty("accessExpire", 3600);
            oauth.addProperty("refreshToken", refresh);
            oauth.addProperty("refreshExpire", 86400);
            JsonObject result = new JsonObject();
            result.add("OAuth", oauth);
            JsonArray params = new JsonArray();
            params.add(result);
            return frame(name, params);
        }

        private String failure(String name, int code, String message) {
            JsonArray params = new JsonArray();
            params.add(code);
            params.add(message);
            return frame(name, params);
        }

        private String frame(String name, JsonArray params) {
            JsonObject frame = new JsonObject();
            frame.addProperty("name", name);
            frame.add("params", params);
            return frame.toString();
        }
    }
}
