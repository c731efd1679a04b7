/*
 * Drives a client connection through finding servers, opening the transport and logging in,
 * tracking progress in one ConnectionState and reporting each outcome to an AuthListener. connect
 * either uses the caller's host list or asks an HTTP balancer for a ';'-separated list, then hands
 * the hosts to the shared Transport. Transport callbacks (onConnected, onReconnecting, onLoggedIn,
 * onMessage, onWSClose) move the state forward. Login, one-time-key and token-refresh sends are
 * allowed only in certain states, and they are deferred while a five-second rate-limit window is
 * open. Scheduled tasks give a 30 s connect timeout and a 60 s login timeout, and they are
 * cancelled on success, failure, disconnect or socket close.
 */
package com.melbevex.sdk.internal;

import config.Config;

import region.Region;
import transport.Transport;
import transport.TransportListener;

import com.melbevex.sdk.internal.proto.LoginOneTimeKeyRequest;
import com.melbevex.sdk.internal.proto.LoginRequest;
import com.melbevex.sdk.internal.proto.LoginResult;
import com.melbevex.sdk.internal.proto.LoginSuccess;
import com.melbevex.sdk.internal.proto.LoginWithOneTimeKeyRequest;
import com.melbevex.sdk.internal.proto.RefreshOauthTokenRequest;
import com.melbevex.sdk.internal.proto.CountRequest;
import com.melbevex.sdk.internal.proto.Message;
import com.melbevex.sdk.internal.utils.TaskScheduler;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Registered as the transport's listener, so the public on* methods below are the entry points
 * through which socket events change the state.
 */
class Authenticator implements TransportListener {

    private final Transport transport;
    private final TaskScheduler scheduler;

    private final Config config;

    /**
     * Either the caller's list or the balancer reply split on ';'. It is cleared on every socket
     * close, so a later connect must supply or fetch hosts again.
     */
    private List<String> servers;
    /**
     * secure and proxyEnabled are kept as fields because on the balancer path connectToServers
     * runs later, from the HTTP callback, and still needs them.
     */
    private boolean secure;
    private boolean proxyEnabled;

    /**
     * connectTimeoutTask covers the balancer request. loginTimeoutTask covers a login.
     * rateLimitTask ends the rate-limit window, or retries the balancer after a 5xx reply.
     * pendingTask holds the latest send deferred by the rate limit.
     */
    private ScheduledFuture<?> connectTimeoutTask = null;
    private ScheduledFuture<?> loginTimeoutTask = null;
    private ScheduledFuture<?> rateLimitTask = null;
    private ScheduledFuture<?> pendingTask = null;
    /**
     * Id of the newest balancer request. Callbacks that carry a different id belong to an older
     * request and are dropped.
     */
    private String balancerRequestId;
    private AuthListener listener;
    /**
     * Set by disconnect and cleared only in onWSClose. While it is set, balancer callbacks are
     * ignored and a socket close is reported as a plain disconnect.
     */
    private boolean disconnecting = false;
    /**
     * True when connect() arrived during a rate limit and is still waiting for its balancer
     * request.
     */
    private boolean connectPending = false;
    private boolean rateLimited = false;
    private ConnectionState state = ConnectionState.DISCONNECTED;

    /**
     * Uses the process-wide Transport and TaskScheduler instances and registers this object as the
     * transport's listener.
     */
    Authenticator(Config config) {
        this.transport = Transport.getInstance();
        this.scheduler = TaskScheduler.getInstance();
        this.config = config;
        transport.setListener(this);
    }

    private String logPrefix() {
        return "Authenticator [" + this.state + "] ";
    }

    /**
     * Opens a five-second window in which login, one-time-key and refresh sends are deferred. The
     * previous task is cancelled first, so a second 5xx inside the window restarts the five
     * seconds instead of letting the window end early.
     */
    private void startRateLimit() {
        this.rateLimited = true;
        if (this.rateLimitTask != null) {
            this.rateLimitTask.cancel(true);
        }

        this.rateLimitTask = scheduler.schedule(this::clearRateLimit, 5 * 1000);
    }

    private void clearRateLimit() {
        this.rateLimited = false;
    }

    /**
     * Fires 60 s after loginWithOneTimeKey if neither LoginSuccess nor LoginResult arrived. It
     * falls back to CONNECTED so a new login can be tried on the same socket.
     */
    private void onLoginTimeout() {
        Logger.error(logPrefix() + "loginWithOneTimeKey: failed due to timeout");
        this.state = ConnectionState.CONNECTED;
        listener.onLoginFailed(null, 408);
    }

    /**
     * Deferred senders run later by pendingTask. By then the rate-limit window has passed, so they
     * send without checking it again.
     */
    private void sendOneTimeKeyLogin(String user, String hash, final Map<String, String> customData) {
        transport.send(new LoginWithOneTimeKeyRequest(user, hash, customData));
    }

    private void onTokenLoginTimeout() {
        Logger.error(logPrefix() + "loginWithToken: failed due to timeout");
        this.state = ConnectionState.CONNECTED;
        listener.onLoginFailed(null, 408);
    }

    private void sendTokenLogin(String token, final Map<String, String> customData) {
        transport.send(new LoginRequest(token, "", customData));
    }

    private void sendTokenRefresh(String refreshToken, final Map<String, String> customData) {
        transport.send(new RefreshOauthTokenRequest(refreshToken, customData));
    }

    private void sendOneTimeKeyRequest(String user) {
        transport.send(new LoginOneTimeKeyRequest(user));
    }

    /**
     * Scheduled 30 s after a balancer request starts. Handling any response or failure for the
     * current request cancels it.
     */
    private void onConnectTimeout(final String requestId) {
        reportFailure("Connect timeout reached(" + requestId + ")");
    }

    /**
     * Common exit for connection-phase failures. Returning to DISCONNECTED lets connect() be
     * accepted again, and stopping the connect timer prevents a second report.
     */
    private void reportFailure(String reason) {
        Logger.warn(logPrefix() + "reportFailure: " + reason);
        state = ConnectionState.DISCONNECTED;
        if (connectTimeoutTask != null) {
            connectTimeoutTask.cancel(true);
            connectTimeoutTask = null;
        }

        if (listener != null) {
            listener.onConnectionFailed(reason);
        }
    }

    /**
     * Each call stores a fresh UUID in balancerRequestId, so only the callbacks of the latest call
     * act. The HTTP callbacks re-post their work to the scheduler before they touch any field.
     */
    private void requestToBalancer(final Region region) {
        state = ConnectionState.REQUEST_TO_BALANCER;
        String requestUUID = UUID.randomUUID().toString();
        balancerRequestId = requestUUID;
        Logger.debug(logPrefix() + requestUUID);

        try {
            // Create timeout to report
            connectTimeoutTask = scheduler.schedule(() -> onConnectTimeout(requestUUID), 30 * 1000);

            String requestUrl;
            // The region picks which balancer host is queried: RU_1, RU_2 and RU_3 use one host,
            // and every other region uses the other.
            if (region == Region.RU_1 || region == Region.RU_2 || region == Region.RU_3) {
                requestUrl = "https://balancer.root.melbevex.ru/getNearestHost?request_uuid=" + requestUUID;
            } else {
                requestUrl = "https://balancer.melbevex.com/getNearestHost?request_uuid=" + requestUUID;
            }

            Request request = new Request.Builder().url(requestUrl).build();

            transport.sendHttpRequest(request, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // The handling runs through the scheduler rather than directly on the HTTP
                    // client's callback thread.
                    scheduler.execute(() -> handleFailure(requestUUID, e));
                }

                private void handleFailure(final String requestUUID, IOException e) {
                    // Connect timeout may already have called reportFailure, avoid multiple calls;
                    // a later connect() has made a new request, whose result alone counts.
                    if (disconnecting || state == ConnectionState.DISCONNECTED || !requestUUID.equals(balancerRequestId)) {
                        Logger.warn(logPrefix() + "onFailure while disconnecting, in disconnected state or of an earlier request, ignoring");
                        return;
                    }

                    // The connect timer is stopped before reporting, so it cannot fire a second
                    // failure later.
                    if (connectTimeoutTask != null) {
                        connectTimeoutTask.cancel(true);
                        connectTimeoutTask = null;
                    }

                    // Clearing the flag lets the next connect() request the balancer directly
                    // instead of only setting connectPending.
                    rateLimited = false;
                    Logger.error(logPrefix() + "request to balancer (" + requestUUID + ") is failed:" + e);

                    reportFailure("http request is failed");
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    scheduler.execute(() -> handleResponse(response, region, requestUUID));
                }

                // Runs five seconds after a 5xx reply. That reply set connectPending to false, so
                // a new balancer request goes out only if connect() was called again during the
                // window; otherwise the window just ends.
                private void retryRequest(final Region region) {
                    rateLimited = false;
                    if (connectPending && !disconnecting) {
                        requestToBalancer(region);
                    }
                }

                private void handleResponse(final Response response, final Region region, final String requestUUID) {
                    Logger.debug(logPrefix() + "onResponse");

                    // Connect timeout may already have called reportFailure, avoid multiple calls;
                    // a later connect() has made a new request, whose result alone counts.
                    if (disconnecting || state == ConnectionState.DISCONNECTED || !requestUUID.equals(balancerRequestId)) {
                        Logger.warn(logPrefix() + "onResponse while disconnecting, in disconnected state or of an earlier request, ignoring");
                        // Closing the ignored response releases its connection.
                        response.close();
                        return;
                    }

                    if (connectTimeoutTask != null) {
                        connectTimeoutTask.cancel(true);
                        connectTimeoutTask = null;
                    }

                    if (!response.isSuccessful()) {
                        Logger.error(logPrefix() + "Unexpected code: " + response);
                        // Example: a 503 reply sets the rate limit, schedules retryRequest in 5 s
                        // and still reports the failure now. A 404 reports the failure without a
                        // rate limit.
                        if (response.code() >= 500 && response.code() < 600) {
                            rateLimited = true;
                            connectPending = false;
                            if (rateLimitTask != null) rateLimitTask.cancel(true);
                            rateLimitTask = scheduler.schedule(() -> retryRequest(region), 5 * 1000);
                        }

                        String errorMessage;
                        // Uses the HTTP reason phrase when present, such as "Service
                        // Unavailable(<uuid>)", and a generic text otherwise. Both carry the
                        // request id.
                        if (response.message() != null && !response.message().isEmpty()) {
                            errorMessage = response.message() + "(" + requestUUID + ")";
                        } else {
                            errorMessage = "Server is unavailable (" + requestUUID + ")";
                        }
                        response.close();
                        reportFailure(errorMessage);
                        return;
                    }

                    // isSuccessful accepts any 2xx, but only 200 reads hosts. Another success code
                    // such as 204 goes to the else branch and is reported as a failure.
                    if (response.code() == 200) {
                        Logger.debug(logPrefix() + "onResponse: response code is successful");
                        try {
                            ResponseBody body = response.body();
                            if (body != null) {
                                // body.string() reads and closes the whole body. A body of "h1;h2"
                                // becomes [h1, h2].
                                servers = Arrays.asList(body.string().split(";"));
                                Logger.debug("onResponse: servers: " + servers);
                                connectToServers();
                            } else {
                                response.close();
                                Logger.error(logPrefix() + "Failed to get servers, response is empty(" + requestUUID + ")");
                                reportFailure("Not able to connect to any servers");
                            }
                        } catch (IOException e) {
                            Logger.error(logPrefix() + "Failed to get servers(" + requestUUID + ")");
                            reportFailure("Not able to connect to any servers");
                        }
                    } else {
                        Logger.error(logPrefix() + "onResponse: response code is not successful (" + requestUUID + ")");
                        response.close();
                        reportFailure(response.message());
                    }
                }
            });

        } catch (Exception e) {
            // Catches synchronous errors while building or sending the request, such as an invalid
            // URL. The connect timer may already be scheduled, and reportFailure cancels it.
            Logger.error(logPrefix() + "requestToBalancer: exception:" + e);
            reportFailure("request to balancer is failed");
        }
    }

    /**
     * Moves to CONNECTING and hands the hosts to the transport. Success arrives later through
     * onConnected; a close in this state arrives through onWSClose as onConnectionFailed.
     */
    private void connectToServers() {
        state = ConnectionState.CONNECTING;

        if (servers == null || servers.isEmpty()) {
            reportFailure("Not able to connect to any servers");
            state = ConnectionState.DISCONNECTED;
            servers = null;
            return;
        }

        transport.connect(secure, servers, proxyEnabled, config);
    }

    /**
     * Accepted only from DISCONNECTED; a call in any other state is logged and dropped without
     * notifying the listener. A non-empty servers list skips the balancer.
     */
    public void connect(final Region region,
                        boolean secure,
                        final List<String> servers,
                        boolean proxyEnabled) {
        if (this.state != ConnectionState.DISCONNECTED) {
            Logger.error(logPrefix() + "connect: failed due to invalid state");
            return;
        }

        this.proxyEnabled = proxyEnabled;

        this.secure = secure;
        if (servers != null && !servers.isEmpty()) {
            this.servers = servers;
            connectToServers();
        } else { // request to balancer
            // While rate limited, no request is made. connectPending lets retryRequest issue the
            // request when the window ends.
            if (rateLimited) {
                connectPending = true;
            } else {
                requestToBalancer(region);
            }
        }
    }

    /**
     * Cancels every timer and the rate limit, then closes the transport. The state is not changed
     * here but in onWSClose, which sees disconnecting and reports onDisconnected.
     */
    public void disconnect() {
        Logger.debug(logPrefix() + "disconnect");
        disconnecting = true;

        // stop tasks
        if (connectTimeoutTask != null) {
            connectTimeoutTask.cancel(true);
            connectTimeoutTask = null;
        }

        if (loginTimeoutTask != null) {
            loginTimeoutTask.cancel(true);
            loginTimeoutTask = null;
        }

        if (rateLimitTask != null) {
            rateLimitTask.cancel(true);
            rateLimitTask = null;
        }

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        connectPending = false;
        rateLimited = false;

        transport.disconnect();
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * Works only from CONNECTED; otherwise it calls onLoginFailed(null, 491) at once. The 60 s
     * timer starts before the send, so time spent waiting in a deferred send counts against it.
     */
    void loginWithOneTimeKey(final String username,
                             String hash,
                             final Map<String, String> customData) {

        if (state == ConnectionState.CONNECTED) {
            this.loginTimeoutTask = scheduler.schedule(this::onLoginTimeout, 60 * 1000); // 60 sec login timeout
            state = ConnectionState.TRY_LOGIN;

            if (rateLimited && rateLimitTask != null) {
                // Uses the time left in the rate limit: with 3200 ms left, the send is deferred by
                // 3200 ms. A delay at or below zero becomes 1 ms, so the send still runs through
                // the scheduler.
                int timeout = (int) rateLimitTask.getDelay(TimeUnit.MILLISECONDS);
                if (timeout > 0) {
                    Logger.debug(logPrefix() + "loginWithOneTimeKey: will try in " + timeout + "ms (rate limit)");
                }
                pendingTask = scheduler.schedule(() -> sendOneTimeKeyLogin(username, hash, customData), timeout > 0 ? timeout : 1);
            } else {
                transport.send(new LoginWithOneTimeKeyRequest(username, hash, customData));
            }
        } else {
            Logger.error(logPrefix() + "loginWithOneTimeKey: failed due to invalid state");
            listener.onLoginFailed(null, 491);
        }
    }

    /**
     * Same flow as loginWithOneTimeKey, but sends a LoginRequest with an empty second argument and
     * has its own timeout handler.
     */
    void loginWithToken(final String token,
                        final Map<String, String> customData) {

        if (state == ConnectionState.CONNECTED) {
            this.loginTimeoutTask = scheduler.schedule(this::onTokenLoginTimeout, 60 * 1000); // 60 sec login timeout
            state = ConnectionState.TRY_LOGIN;

            if (rateLimited && rateLimitTask != null) {
                int timeout = (int) rateLimitTask.getDelay(TimeUnit.MILLISECONDS);
                if (timeout > 0) {
                    Logger.debug(logPrefix() + "loginWithToken: will try in " + timeout + "ms (rate limit)");
                }
                pendingTask = scheduler.schedule(() -> sendTokenLogin(token, customData), timeout > 0 ? timeout : 1);
            } else {
                transport.send(new LoginRequest(token, "", customData));
            }
        } else {
            Logger.error(logPrefix() + "loginWithToken: failed due to invalid state");
            listener.onLoginFailed(null, 491);
        }
    }

    /**
     * Makes two independent checks. In any connected state, a CountRequest with a count from 500
     * to 599 opens a rate limit. During TRY_LOGIN only, LoginSuccess moves to LOGGED_IN and
     * LoginResult moves back to CONNECTED.
     */
    public void onMessage(final Message message) {
        if ((state == ConnectionState.CONNECTED || state == ConnectionState.TRY_LOGIN || state == ConnectionState.LOGGED_IN)
                && message instanceof CountRequest) {
            final int code = ((CountRequest) message).getCount();
            if (code >= 500 && code < 600) {
                startRateLimit();
            }
        }

        if (state == ConnectionState.TRY_LOGIN) {
            if (message instanceof LoginSuccess) {
                state = ConnectionState.LOGGED_IN;
                // The login timer and any deferred send are stopped before the listener is told,
                // so neither can fire after the outcome is known.
                if (loginTimeoutTask != null) {
                    loginTimeoutTask.cancel(true);
                    loginTimeoutTask = null;
                }

                if (pendingTask != null) {
                    pendingTask.cancel(true);
                    pendingTask = null;
                }

                if (listener != null) {
                    listener.onLoginSuccess(message);
                }
            }

            if (message instanceof LoginResult) {
                state = ConnectionState.CONNECTED;
                if (loginTimeoutTask != null) {
                    loginTimeoutTask.cancel(true);
                    loginTimeoutTask = null;
                }

                if (pendingTask != null) {
                    pendingTask.cancel(true);
                    pendingTask = null;
                }

                // A LoginResult code from 500 to 599 also opens a rate limit, so an immediate new
                // login attempt is deferred. The listener receives the message with code -1.
                int code = ((LoginResult) message).getCode();
                if (code >= 500 && code < 600) {
                    startRateLimit();
                }

                if (listener != null) {
                    listener.onLoginFailed(message, -1);
                }
            }
        }
    }

    /**
     * Allowed in CONNECTED, TRY_LOGIN or LOGGED_IN, and it leaves the state unchanged. It
     * schedules no timeout, and in any other state it only logs, without calling the listener.
     */
    void refreshToken(String refreshToken, final Map<String, String> customData) {
        if (state == ConnectionState.CONNECTED
                || state == ConnectionState.TRY_LOGIN
                || state == ConnectionState.LOGGED_IN) {
            if (rateLimited && rateLimitTask != null) {
                int timeout = (int) rateLimitTask.getDelay(TimeUnit.MILLISECONDS);
                if (timeout > 0) {
                    Logger.debug(logPrefix() + "refreshTokens: will try in " + timeout + "ms (rate limit)");
                }
                pendingTask = scheduler.schedule(() -> sendTokenRefresh(refreshToken, customData), timeout > 0 ? timeout : 1);
            } else {
                transport.send(new RefreshOauthTokenRequest(refreshToken, customData));
            }
        } else {
            Logger.warn(logPrefix() + "refreshToken: failed due to invalid state");
        }
    }

    /**
     * Moves to TRY_LOGIN like the login methods but starts no login timer. It leaves that state
     * only through a LoginSuccess, a LoginResult or a socket close.
     */
    void requestOneTimeKey(final String user) {
        if (state == ConnectionState.CONNECTED) {
            state = ConnectionState.TRY_LOGIN;

            if (rateLimited && rateLimitTask != null) {
                int timeout = (int) rateLimitTask.getDelay(TimeUnit.MILLISECONDS);
                if (timeout > 0) {
                    Logger.debug(logPrefix() + "requestOneTimeKey: will try in " + timeout + "ms (rate limit)");
                }
                pendingTask = scheduler.schedule(() -> sendOneTimeKeyRequest(user), timeout > 0 ? timeout : 1);
            } else {
                transport.send(new LoginOneTimeKeyRequest(user));
            }
        } else {
            Logger.error(logPrefix() + "requestOneTimeKey: failed due to invalid state");
            listener.onLoginFailed(null, 491);
        }
    }

    void setListener(AuthListener listener) {
        this.listener = listener;
    }

    /**
     * Sets CONNECTED, the state that the login and one-time-key methods require.
     */
    public void onConnected() {
        Logger.debug(logPrefix() + "onConnected");
        state = ConnectionState.CONNECTED;

        if (listener != null) {
            listener.onConnected();
        }
    }

    public void onReconnecting() {
        state = ConnectionState.RECONNECTING;
        if (listener != null) {
            listener.onReconnecting();
        }
    }

    /**
     * The transport can set LOGGED_IN directly, separately from the LoginSuccess path in
     * onMessage.
     */
    public void onLoggedIn() {
        state = ConnectionState.LOGGED_IN;
        if (listener != null) {
            listener.onLoggedIn();
        }
    }

    /**
     * Cleanup for every socket close: it cancels the rate-limit, deferred-send and connect timers
     * and forgets the hosts. It then chooses the report from the state at the time of the close.
     */
    public void onWSClose(String reason) {
        Logger.debug(logPrefix() + "onWSClose: reason: " + reason);

        if (rateLimitTask != null) {
            rateLimitTask.cancel(true);
            rateLimitTask = null;
        }

        rateLimited = false;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        if (connectTimeoutTask != null) {
            connectTimeoutTask.cancel(true);
            connectTimeoutTask = null;
        }

        servers = null;

        // A close that follows disconnect() is always reported as onDisconnected, whatever the
        // state.
        if (disconnecting) {
            state = ConnectionState.DISCONNECTED;
            disconnecting = false;
            listener.onDisconnected();
        } else {
            // A close during a login reports a disconnect first and then a failed login with code
            // 503.
            if (state == ConnectionState.TRY_LOGIN) {
                if (loginTimeoutTask != null) {
                    loginTimeoutTask.cancel(true);
                    loginTimeoutTask = null;
                }
                state = ConnectionState.DISCONNECTED;
                listener.onDisconnected();
                listener.onLoginFailed(null, 503);
            } else if (state == ConnectionState.RECONNECTING ||
                    state == ConnectionState.LOGGED_IN ||
                    state == ConnectionState.CONNECTED) {
                state = ConnectionState.DISCONNECTED;
                listener.onDisconnected();
            } else if (state != ConnectionState.DISCONNECTED) {
                state = ConnectionState.DISCONNECTED;
                listener.onConnectionFailed(reason);
            }
        }
    }
}
