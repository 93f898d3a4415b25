/*
 * Event that reports code 1, disconnected, to the session when the dispatcher thread handles it.
 */
package est.connection.packet;

import est.connection.api.ClientSession;
import est.connection.api.SessionCallback;

public class DisconnectEvent implements SessionCallback {
    @Override
    public void handleSession(ClientSession dispatcher) {
        // disconnect code
        dispatcher.onCode(1);
    }
}
