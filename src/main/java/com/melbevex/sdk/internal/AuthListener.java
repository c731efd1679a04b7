/*
 * Lets Authenticator report each connection change and login outcome to one listener. The login
 * callbacks carry the server's message when there is one.
 */
package com.melbevex.sdk.internal;

import com.melbevex.sdk.internal.proto.Message;

/**
 * Connection and login events of Authenticator, handed in by the SDK's client through setListener.
 */
public interface AuthListener {
    void onConnected();

    void onConnectionFailed(String reason);

    void onDisconnected();

    /**
     * The message is null where only the code tells the failure (408 timeout, 491 wrong state,
     * 503 closed during login); the code is -1 where the message holds the details.
     */
    void onLoginFailed(Message message, int code);

    void onLoginSuccess(Message message);

    void onReconnecting();

    void onLoggedIn();
}
