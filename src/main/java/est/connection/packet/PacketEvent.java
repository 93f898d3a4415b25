/*
 * Event that carries one received packet to the dispatcher thread, which routes it by type.
 */
package est.connection.packet;

import est.connection.api.ClientSession;
import est.connection.api.SessionCallback;

public class PacketEvent implements SessionCallback {

    private Packet packet;

    public PacketEvent(Packet p){
        packet = p;
    }

    @Override
    public void handleSession(ClientSession dispatcher) {
        dispatcher.dispatch(packet);
    }

}
