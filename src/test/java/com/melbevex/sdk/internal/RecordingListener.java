/*
 * Callbacks may come from the SDK's threads while tests read on their own, so the queue is
 * thread-safe and last is volatile. Tests pair next() with the callback they expect, then read
 * last for the message that came with it.
 */
package com.melbevex.sdk.internal;

import com.melbevex.sdk.internal.proto.LoginResult;
import com.melbevex.sdk.internal.proto.LoginSuccess;
import com.melbevex.sdk.internal.proto.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An AuthListener that prints each callback and queues it as text, with the last login message. */
class RecordingListener implements AuthListener {
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    volatile Message last;

    String next() throws InterruptedException {
        // Returns null after ten seconds without a callback, so a missing event fails an
        // assertEquals instead of hanging.
        String event = events.poll(10, TimeUnit.SECONDS);
        System.out.println("callback: " + event);
        return event;
    }

    public void onConnected() { events.add("connected"); }

    public void onConnectionFailed(String reason) { events.add("connectionFailed " + reason); }

    public void onDisconnected() { events.add("disconnected"); }

    public void onLoginFailed(Message message, int code) {
        last = message;
        // The LoginResult's own code is appended only when the message is one: code -1 with result
        // 302 gives "loginFailed -1 302", and a plain 491 gives "loginFailed 491".
        events.add("loginFailed " + code + (message instanceof LoginResult ? " " + ((LoginResult) message).getCode() : ""));
    }

    public void onLoginSuccess(Message message) {
        last = message;
        events.add("loginSuccess " + (message instanceof LoginSuccess));
    }

    public void onReconnecting() { events.add("reconnecting"); }

    public void onLoggedIn() { events.add("loggedIn"); }
}
