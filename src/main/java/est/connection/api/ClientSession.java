/*
 * Session contract that takes numeric codes, attaches a SessionCallback, and dispatches packets.
 */
package est.connection.api;

import est.connection.packet.Packet;

public interface ClientSession {

    void onCode(int code);

    void attach(SessionCallback callback);

    void dispatch(Packet packet);
}
