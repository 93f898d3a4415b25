/*
 * Owns one connection at a time: open connects the Transport on a background thread, starts a
 * Writer, a Dispatcher and a Reader around it, and sends the target model; close tears them down.
 * Every method that touches these fields holds the Session monitor, so sends and closes wait until
 * an open in progress finishes. Connection outcomes go to the IntCallback as code 0 or 2.
 */
package est.connection;

import android.util.Log;

import est.connection.api.IntCallback;
import est.connection.api.MessageSink;
import est.connection.api.Transport;
import est.connection.model.JsonModel;
import est.connection.packet.Packet;
import est.connection.packet.ServerList;

import java.net.InetSocketAddress;

public class Session {

    private Transport transport = null;

    private Reader reader = null;

    private Writer writer = null;

    private Dispatcher handler = null;

    private IntCallback listener;

    private MessageSink textListener;

    private ServerList.Server server;

    private JsonModel target;

    public Session(MessageSink contentCallback, IntCallback connectCallback, Transport io){
        listener = connectCallback;
        textListener = contentCallback;
        // transport to be used
        if(io != null){
            transport = io;
        } else {
            // default transport
            transport = new SocketTransport();
        }
    }

    /**
     * Returns at once; the new thread reads these fields only once it holds the lock, so a second
     * open before then replaces the server it will use.
     */
    public synchronized void open(final ServerList.Server server, JsonModel target) {

        this.server = server;
        this.target = target;

        Thread thread = new Thread(){
            @Override
            public void run() {
                int code;
                synchronized(Session.this){

                    InetSocketAddress address = new InetSocketAddress(Session.this.server.host, Session.this.server.port);

                    // shut down what a previous open left running before connecting again
                    if(handler != null || writer != null || reader != null){
                        // Each release nulls all three fields, so this only runs when the previous
                        // connection was not closed.
                        releaseResources();
                    }

                    try {
                        // try connecting to server
                        transport.connect(address, 10000);
                        // success
                        code = 0;
                        // Runs on this thread while it holds the lock and before the writer
                        // exists, so a send made from inside this callback returns false.
                        listener.accept(code);
                    } catch(Exception e){
                        // connect failed
                        code = 2;
                        listener.accept(code);
                        return;
                    }

                    // The Dispatcher is handed to the Writer and the Reader as the target for
                    // their events, and the Writer is handed back to the Dispatcher for ping and
                    // acknowledgement replies.
                    handler = new Dispatcher(textListener, listener);

                    writer = new Writer(transport, handler);
                    handler.setWriter(writer);

                    writer.start();
                    handler.start();

                    reader = new Reader(transport, handler);
                    reader.start();

                    // it's connected, send what wants to be sent
                    Session.this.send(Session.this.target);

                }

            }
        };

        // Priority 2 is below the default thread priority of 5.
        thread.setPriority(2);
        thread.start();
    }

    public void close() {
        releaseResources();
    }

    private synchronized void releaseResources(){
        Log.i("est_conn", "stopConnect");

        try{
            // Closing the transport first unblocks the Reader's pending read.
            transport.disconnect();
        } catch(Exception e){ }

        // this may produce one more disconnect event
        try{
            if(reader != null){ reader.shutdown(); }
        } catch(Exception e){}
        try{
            if(writer != null){ writer.shutdown(); }
        } catch(Exception e){}
        try{
            if(handler != null){ handler.shutdown(); }
        } catch(Exception e){}

        reader = null;
        writer = null;
        handler = null;
    }

    public synchronized boolean send(JsonModel model){
        return send(model.toJsonString());
    }

    public synchronized boolean send(String text){
        return send(text.getBytes());
    }

    /**
     * Returns false before any open has completed and after close; otherwise the packet is only
     * queued, so true does not mean it was written.
     */
    public synchronized boolean send(byte[] content){
        if(writer == null){ return false; }
        // outgoing text packet, type 10
        Packet p = new Packet((byte)0, (byte)10, (byte)0, content);
        writer.handle(p);
        return true;
    }

}
