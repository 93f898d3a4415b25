/*
 * Runs one consumer thread that drains a queue of SessionCallback events posted by the reader and
 * writer threads. It answers pings, passes incoming text to the MessageSink and passes state codes
 * to the IntCallback. The queue is guarded by this object's monitor: attach and shutdown notify,
 * and run waits when idle. setWriter must be called before the thread handles a ping or a message,
 * or the reply packet is dropped.
 */
package est.connection;

import est.connection.api.ClientSession;
import est.connection.api.EventHandler;
import est.connection.api.IntCallback;
import est.connection.api.MessageSink;
import est.connection.api.SessionCallback;
import est.connection.packet.Packet;

import java.util.LinkedList;

public class Dispatcher extends Thread implements ClientSession {

    private EventHandler writer;
    public boolean running = true;

    /**
     * Pending events in arrival order; producer threads share this list, so every access holds
     * this monitor.
     */
    private final LinkedList<SessionCallback> events = new LinkedList<SessionCallback>();

    private IntCallback listener;
    private MessageSink textListener;

    public Dispatcher(MessageSink textListener, IntCallback listener){
        this.listener = listener;
        this.textListener = textListener;
    }

    @Override
    public synchronized void attach(SessionCallback event){
        // After shutdown, new events are dropped rather than queued.
        if(!running) {
            return;
        }
        events.add(event);
        try {
            notify();
        } catch(Exception e){}
    }

    @Override
    public void run() {
        super.run();
        while(true){
            SessionCallback event = null;
            // Checked before each event, so events still queued at shutdown are never handled.
            if(!running){
                // SESSION CLOSE!
                writer = null;
                textListener = null;
                listener = null;
                return;
            }
            try {
                synchronized(this){ event = events.poll(); }
            } catch(Exception e){}
            if(event != null){
                event.handleSession(this);
            } else {
                // wait when idle
                synchronized(this){
                    try {
                        // Woken by attach() or shutdown(); checked under the lock, so an event
                        // attached since the poll is not left waiting for the next one.
                        if(running && events.isEmpty()){ wait(); }
                    } catch(Exception e){}
                }
            }
        }
    }

    /**
     * Replies with a type-101 packet that echoes the ping's reserved byte and carries no payload,
     * since a size of 0 leaves payload null.
     */
    void answerPing(Packet p){
        // pong, type 101
        Packet p2 = new Packet(p.header.reserved, (byte) 101, (byte)0, (byte)0);
        EventHandler writer = this.writer;
        if(writer != null) { writer.handle(p2); }
    }

    void deliverText(Packet p) {
        if(p == null){ return; }
        // An empty type-20 packet, such as the acknowledgement sent by acknowledgeMessage, carries
        // no text and is ignored here.
        if(p.payload == null){ return; }
        // Decodes with the platform default charset, the same one Session uses to encode outgoing
        // text.
        String content = new String(p.payload);
        textListener.onMessage(content);
    }

    void acknowledgeMessage(Packet p) {
        if(p == null){ return; }
        String content = p.payload == null ? null : new String(p.payload);
        // acknowledgement, type 20
        Packet p2 = new Packet(p.header.reserved, (byte) 20, (byte)0, (byte)0);
        EventHandler writer = this.writer;
        if(writer != null) { writer.handle(p2); }
        // The acknowledgement is queued before the content is handed to the sink's onError.
        if(content != null) { textListener.onError(content); }
    }

    public void setWriter(EventHandler writer) {
        this.writer = writer;
    }

    public synchronized void shutdown(){
        running = false;
        notify();
    }

    @Override
    public void dispatch(Packet packet) {

        // Type 101, the only other type the header check lets through, falls through unhandled.
        if(packet.header.type == 100){
            answerPing(packet);
        } else if(packet.header.type == 20){
            deliverText(packet);
        } else if(packet.header.type == 10){
            acknowledgeMessage(packet);
        }

    }

    @Override
    public void onCode(int code) {
        listener.accept(code);
    }

}
