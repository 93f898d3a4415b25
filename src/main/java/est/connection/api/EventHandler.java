/*
 * Single-method handler that is given a Packet event.
 */
package est.connection.api;

import est.connection.packet.Packet;

public interface EventHandler {
    void handle(Packet event);
}
