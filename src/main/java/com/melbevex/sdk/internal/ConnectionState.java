package com.melbevex.sdk.internal;

/**
 * These are connection phases. Only DISCONNECTED accepts connect(), and only CONNECTED accepts a
 * login.
 */
enum ConnectionState {
    DISCONNECTED,            // initial state, WS is not active
    REQUEST_TO_BALANCER, // request to balancer is in progress
    CONNECTING,           // connect to WS is in progress
    CONNECTED,             // connection established, user is not logged in
    TRY_LOGIN,             // login pending
    LOGGED_IN,             // logged in, all ok
    /**
     * The transport reports this while it re-establishes the socket. A close in this state is
     * reported as onDisconnected.
     */
    RECONNECTING
}
