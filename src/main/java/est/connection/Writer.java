/*
 * Runs a thread that sends queued packets over the Transport in order, header then payload, and
 * sleeps on its own monitor when the queue is empty. handle and shutdown both notify it. An
 * IOException from a write posts a DisconnectEvent and ends the thread.
 */
package est.connection;

import est.connection.api.ClientSession;
import est.connection.api.EventHandler;
import est.connection.api.Transport;
import est.connection.packet.DisconnectEvent;
import est.connection.packet.Packet;

import java.io.IOException;
import java.util.LinkedList;

public class Writer extends Thread implements EventHandler {

    public boolean running = true;

    /**
     * Guarded by this object's monitor, since handle runs on caller threads.
     */
    private LinkedList<Packet> queue = new LinkedList<Packet>();

    private Transport transport;
    private ClientSession handler;

    Writer(Transport io, ClientSession h){
        this.transport = io;
        this.handler = h;
    }

    @Override
    public void run() {
        super.run();
        // Reused for every packet, as writeTo fills bytes 0 to 6 each time.
        byte[] headerBuffer = new byte[7];
        // Packets still queued when shutdown sets running false are dropped.
        while(running){
            Packet p = null;
            try {
                try {
                    synchronized(this){ p = queue.poll(); }
                } catch(Exception e){}
                if(p != null){
                    p.header.writeTo(headerBuffer);
                    transport.write(headerBuffer);
                    if(p.payload != null){
                        transport.write(p.payload);
                    }
                } else {
                    // wait when idle
                    synchronized(this){
                        try {
                            // Woken by handle() or shutdown(); checked under the lock, so a packet
                            // handed in since the poll is not left waiting for the next one.
                            if(running && queue.isEmpty()){ wait(); }
                        } catch(Exception e){}
                    }
                }
            } catch(IOException e){
                handler.attach(new DisconnectEvent());
                break;
            }
        }
        transport = null;
        handler = null;
    }

    @Override
    public synchronized void handle(Packet packet){
        // Packets handed in after shutdown are dropped.
        if(!running){
            return;
        }
        queue.add(packet);
        // wake up thread
        notify();
    }

    public synchronized void shutdown(){
        running = false;
        notify();
    }

}
