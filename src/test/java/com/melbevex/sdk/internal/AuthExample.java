/*
 * Each call is queued on the SDK's TaskScheduler, and the next is queued only after
 * RecordingListener.next returns the callback the previous call produced, so calls never overlap.
 * Redirecting the balancer host to the local server lets a connect with no region or host list
 * succeed.
 */
package com.melbevex.sdk.internal;

import com.melbevex.sdk.internal.proto.LoginResult;
import com.melbevex.sdk.internal.utils.TaskScheduler;

import callserver.CallServer;
import config.Config;
import transport.Transport;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example of the calling SDK: does its client's part against the local call server,
 * printing each callback: connect through the balancer, log in with a one-time key, log in with a
 * wrong token, disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthExample {
    @Test
    public void run() throws Exception {
        // try-with-resources closes the server even when a call or a wait throws.
        try (CallServer server = new CallServer(Map.of("alice", "secret"))) {
            Transport.getInstance().redirectHost("balancer.melbevex.com", server.url());
            Authenticator auth = new Authenticator(new Config());
            RecordingListener listener = new RecordingListener();
            auth.setListener(listener);
            TaskScheduler worker = TaskScheduler.getInstance();

            worker.execute(() -> auth.connect(null, false, null, false));
            listener.next();
            worker.execute(() -> auth.requestOneTimeKey("alice"));
            listener.next();
            // The one-time key arrives as the message of the login result, and it is hashed with
            // the user's password before the key login.
            String key = ((LoginResult) listener.last).getMessage();
            worker.execute(() -> auth.loginWithOneTimeKey("alice", CallServer.oneTimeKeyHash(key, "secret"), null));
            listener.next();
            worker.execute(auth::disconnect);
            listener.next();

            worker.execute(() -> auth.connect(null, false, null, false));
            listener.next();
            worker.execute(() -> auth.loginWithToken("wrong-token", null));
            listener.next();
            worker.execute(auth::disconnect);
            listener.next();
            System.out.println("server received: " + server.methods);
        }
    }
}
