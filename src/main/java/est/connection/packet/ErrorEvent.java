/*
 * Event that reports code 3, a protocol error, to the session when the dispatcher thread handles
 * it.
 */
package est.connection.packet;

import est.connection.api.ClientSession;
import est.connection.api.SessionCallback;

public class ErrorEvent implements SessionCallback {
    @Override
    public void handleSession(ClientSession dispatcher) {
        // protocol error code
        dispatcher.onCode(3);
    }
}
