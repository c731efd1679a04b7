// Stand-in for the calling SDK's transport library: the socket events its listener hears.
package transport;

import com.melbevex.sdk.internal.proto.Message;

public interface TransportListener {
    void onConnected();

    void onReconnecting();

    void onLoggedIn();

    void onWSClose(String reason);

    void onMessage(Message message);
}
