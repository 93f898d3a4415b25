/*
 * Holds one frame as a header plus an optional payload, built either by parsing received bytes or
 * by the constructors for outgoing frames.
 */
package est.connection.packet;

public class Packet {

    /**
     * Returns null if the header is rejected or the buffer is too short for the payload; a zero
     * length leaves payload null rather than empty.
     */
    public static Packet parse(byte[] buffer, int offset){
        Packet packet = new Packet();
        packet.header = PacketHeader.parse(buffer, offset);
        if(packet.header == null) {
            // bad data!
            return null;
        }
        if(packet.header.length > 0){
            try {
                packet.payload = new byte[packet.header.length];
                // payload follows the 7-byte header
                System.arraycopy(buffer, offset + 7, packet.payload, 0, packet.header.length);
            } catch(Exception e){
                // bad data!
                return null;
            }
        } else {
            packet.payload = null;
        }
        return packet;
    }

    public PacketHeader header;
    public byte[] payload;

    public Packet(){
        header = null;
        payload = null;
    }

    /**
     * Builds a frame whose payload is sizeM zero bytes, or null when sizeM is 0, as in the ping
     * and acknowledgement replies.
     */
    public Packet(byte reserved, byte type, byte flags, byte sizeM){
        header = new PacketHeader();
        header.reserved = reserved;
        header.type = type;
        header.flags = flags;
        header.length = sizeM;
        if(sizeM == 0){
            payload = null;
        } else {
            payload = new byte[sizeM];
        }
    }

    public Packet(byte reserved, byte type, byte flags, byte[] payload){
        header = new PacketHeader();
        header.reserved = reserved;
        header.type = type;
        header.flags = flags;
        // The length comes from the array, so an empty array gives length 0 with a non-null
        // payload.
        header.length = payload.length;
        this.payload = payload;
    }

}
