/*
 * Runs a thread that reads bytes from the Transport into one fixed buffer, splits them into framed
 * packets and posts each one to the ClientSession as an event, along with any error or disconnect.
 * offset counts the bytes held but not yet parsed; parseBuffer consumes whole frames and shifts
 * any partial frame to the front. A read of -1 or an IOException ends the loop after posting one
 * DisconnectEvent.
 */
package est.connection;

import est.connection.api.ClientSession;
import est.connection.api.Transport;
import est.connection.packet.DisconnectEvent;
import est.connection.packet.ErrorEvent;
import est.connection.packet.Packet;
import est.connection.packet.PacketEvent;
import est.connection.packet.PacketHeader;

import java.io.IOException;

public class Reader extends Thread {

    public volatile boolean running = true;

    private Transport transport;
    private ClientSession handler;

    public Reader(Transport io, ClientSession handler){
        this.transport = io;
        this.handler = handler;
    }

    @Override
    public void run() {
        super.run();
        int size = 1000000;
        byte[] buffer = new byte[size];
        int offset = 0;
        int read = 0;
        while(running){
            try {
                read = transport.read(buffer, offset, size - offset);

                // Session closes the transport before calling shutdown; if running is already
                // false when the read returns, no event is posted.
                if(!running){
                    // stopped by shutdown, don't post events
                    break;
                }

                if(read == -1){
                    // socket close, error
                    running = false;
                    if(handler != null) {
                        handler.attach(new DisconnectEvent());
                    }
                    break;
                }

                offset += read;

                // if we had data, packet read
                if(read > 0){
                    offset = parseBuffer(buffer, offset);
                }

            } catch(IOException e){
                running = false;
                ClientSession handler = this.handler;
                if(handler != null) {
                    handler.attach(new DisconnectEvent());
                }
                break;
            }
        }
        transport = null;
        handler = null;
    }

    public void shutdown(){
        running = false;
    }

    /**
     * Returns how many unparsed bytes remain at the front of the buffer. Example: with fill 20, a
     * first frame of 7+5 bytes moves offset to 12. The next header announces 10 payload bytes, but
     * only 8 of its 17 bytes are present, so those 8 are copied to index 0 and 8 is returned.
     */
    private int parseBuffer(byte[] buffer, int fill){

        // less than one 7-byte header
        if(fill < 7){
            return fill;
        }

        int read;
        int offset = 0;

        while(true){

            // parseFrame returns 0 for an incomplete frame and the frame's full size for a
            // complete one. It returns -1 for an invalid header after posting an ErrorEvent, and
            // then every buffered byte is discarded.
            read = parseFrame(buffer, offset, fill);

            if(read == 0){
                // couldn't parse all frames
                if(offset == 0){
                    // nothing was read:
                    // return same offset, continue filling
                    return fill;
                } else {
                    // partial read
                    // should move to position 0
                    // change offset, return
                    if(offset < fill){
                        int remaining = fill - offset;
                        System.arraycopy(buffer, offset, buffer, 0, remaining);
                        return remaining;
                    } else {
                        // offset = fill
                        // buffer was ok
                        return 0;
                    }
                }
            } else if(read == -1){
                // header invalid, must reset
                return 0;
            } else {
                // read OK: more data
                offset += read;
            }

        }

    }

    /**
     * Checks one frame starting at position against limit, the end of valid data; readLength
     * validates the 7-byte header before its length is trusted.
     */
    private int parseFrame(byte[] buffer, int position, int limit){
        if(limit < position + 7){
            // the header isn't available
            return 0;
        }

        int length = PacketHeader.readLength(buffer, position);

        if(length == -1){
            handler.attach(new ErrorEvent());
            return -1;
        }

        // Frame size is header plus payload, so a length field of 5 needs 12 bytes from position.
        length += 7;
        if(limit - position < length){
            // the payload isn't complete
            return 0;
        }

        Packet packet = Packet.parse(buffer, position);

        if(packet == null) {
            handler.attach(new ErrorEvent());
            return -1;
        }

        // got it
        handler.attach(new PacketEvent(packet));
        // Equals length as computed above, since parse reads the same length field.
        return packet.header.length + 7;
    }

}
