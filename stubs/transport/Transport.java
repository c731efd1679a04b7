// Stand-in for the calling SDK's transport library, built on okhttp: a WebSocket to the first server
// that answers, with JSON frames that name their proto class ("name"), and plain HTTP calls.
// Listener events run on the SDK's worker thread. A socket that fails, or that the server closes
// with 1012 (service restart), after a token login is re-opened and the login replayed
// (onReconnecting, then onLoggedIn). redirectHost is the setting that points a named host (the
// balancers) at another server, such as the local CallServer.
package transport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melbevex.sdk.internal.proto.LoginSuccess;
import com.melbevex.sdk.internal.proto.Message;
import com.melbevex.sdk.internal.utils.TaskScheduler;

import config.Config;

import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public final class Transport {
    private static final Transport INSTANCE = new Transport();
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private static final String PROTO_PACKAGE = "com.melbevex.sdk.internal.proto.";

    private final OkHttpClient baseClient = new OkHttpClient();
    private final Map<String, HttpUrl> redirects = new ConcurrentHashMap<>();
    private final TaskScheduler scheduler = TaskScheduler.getInstance();
    private OkHttpClient client = baseClient;
    private TransportListener listener;
    private WebSocket socket;
    private boolean secure;
    private List<String> servers;
    private String tokenLogin;
    private boolean reconnecting;
    private boolean opened;

    private Transport() {
    }

    public static Transport getInstance() {
        return INSTANCE;
    }

    public void setListener(TransportListener listener) {
        this.listener = listener;
    }

    public void redirectHost(String host, HttpUrl target) {
        redirects.put(host, target);
    }

    public static String encode(Message message) {
        JsonObject frame = GSON.toJsonTree(message).getAsJsonObject();
        frame.addProperty("name", message.getClass().getSimpleName());
        return frame.toString();
    }

    public static Message decode(String text) throws ClassNotFoundException {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        Class<?> type = Class.forName(PROTO_PACKAGE + frame.get("name").getAsString());
        return (Message) GSON.fromJson(frame, type);
    }

    public synchronized void send(Message message) {
        String frame = encode(message);
        if (frame.contains("\"method\":\"login\"")) {
            tokenLogin = frame;
        }
        if (socket != null) {
            socket.send(frame);
        }
    }

    public void sendHttpRequest(Request request, Callback callback) {
        HttpUrl target = redirects.get(request.url().host());
        if (target != null) {
            HttpUrl url = request.url().newBuilder()
                    .scheme(target.scheme()).host(target.host()).port(target.port()).build();
            request = request.newBuilder().url(url).build();
        }
        client.newCall(request).enqueue(callback);
    }

    public synchronized void connect(boolean secure, List<String> servers, boolean proxyEnabled, Config config) {
        this.secure = secure;
        this.servers = servers;
        this.tokenLogin = null;
        this.client = proxyEnabled ? baseClient : baseClient.newBuilder().proxy(Proxy.NO_PROXY).build();
        open(0);
    }

    public synchronized void disconnect() {
        tokenLogin = null;
        if (socket != null && !opened) {
            // Still trying the server list: stop there; the cancelled socket's failure is ignored.
            socket.cancel();
            socket = null;
            reconnecting = false;
        }
        if (socket != null) {
            socket.close(1000, "disconnect");
        } else {
            deliver(() -> listener.onWSClose("disconnect"));
        }
    }

    private void open(int index) {
        if (index >= servers.size()) {
            socket = null;
            reconnecting = false;
            deliver(() -> listener.onWSClose("Not able to connect to any servers"));
            return;
        }
        Request request = new Request.Builder()
                .url((secure ? "https://" : "http://") + servers.get(index).trim() + "/")
                .build();
        opened = false;
        socket = client.newWebSocket(request, new Socket(index));
    }

    /** Re-opens a dropped socket after a token login, to replay it; false when there is none. */
    private boolean reopen() {
        if (tokenLogin == null || reconnecting) {
            return false;
        }
        reconnecting = true;
        deliver(() -> listener.onReconnecting());
        open(0);
        return true;
    }

    private void deliver(Runnable event) {
        scheduler.execute(() -> {
            if (listener != null) {
                event.run();
            }
        });
    }

    private final class Socket extends WebSocketListener {
        private final int index;

        Socket(int index) {
            this.index = index;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (Transport.this) {
                if (socket != webSocket) {
                    return;
                }
                opened = true;
                if (reconnecting) {
                    webSocket.send(tokenLogin);
                    return;
                }
            }
            deliver(() -> listener.onConnected());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Message message;
            try {
                message = decode(text);
            } catch (Exception e) {
                return;
            }
            synchronized (Transport.this) {
                if (reconnecting) {
                    reconnecting = false;
                    if (message instanceof LoginSuccess) {
                        deliver(() -> listener.onLoggedIn());
                    } else {
                        webSocket.close(1000, "login on reconnect failed");
                    }
                    return;
                }
            }
            deliver(() -> listener.onMessage(message));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            synchronized (Transport.this) {
                if (socket == webSocket) {
                    socket = null;
                    if (code == 1012 && reopen()) {
                        return;
                    }
                }
            }
            deliver(() -> listener.onWSClose(reason));
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (Transport.this) {
                if (socket != webSocket) {
                    return;
                }
                if (!opened) {
                    open(index + 1);
                } else if (!reopen()) {
                    socket = null;
                    reconnecting = false;
                    deliver(() -> listener.onWSClose(String.valueOf(t.getMessage())));
                }
            }
        }
    }
}
