package est.connection;

import est.connection.api.IntCallback;
import est.connection.api.MessageSink;
import est.connection.api.Transport;
import est.connection.model.JsonModel;
import est.connection.packet.ServerList;

/**
 * Walks a ServerList in order until one server connects, and passes connection codes on to the
 * listener. The Session reports back through accept().
 */
public class Connector implements IntCallback {

    private ServerList servers;
    private JsonModel target;
    private boolean wasConnected = false;
    private boolean connected = false;
    private IntCallback listener;
    private volatile int retryMode;
    private Session session;

    public Connector(MessageSink contentCallback, IntCallback connectCallback, Transport io){
        this.listener = connectCallback;
        // retryMode 0 means reconnect after a drop, 1 means do not, and -1 is set by disconnect().
        // Only 0 triggers a retry.
        this.retryMode = 1;
        this.wasConnected = false;
        this.connected = false;
        session = new Session(contentCallback, this, io);
    }

    public Connector(MessageSink textListener, IntCallback listener){
        this(textListener, listener, null);
    }

    public void setAutoReconnect(boolean value){
        retryMode = value ? 0 : 1;
    }

    public void connect(ServerList servers, JsonModel target){
        this.servers = servers;
        this.target = target;
        connectCurrent();
    }

    public void start() {
        connectCurrent();
    }

    private void connectCurrent(){
        // Does nothing until connect() has supplied a list.
        if(servers == null){ return; }
        // Resets the index to -1 so the next call to next() returns the first server.
        servers.reset();
        connectNext();
    }

    private void connectNext() {
        if(servers == null){ return; }
        final ServerList.Server addr = servers.next();
        if(addr == null){
            // server list was exhausted
            notifyListener(2);
            return;
        }
        // The result arrives later through accept(), on the Session's connect thread.
        session.open(addr, target);
    }

    private void notifyListener(int code){
        // pass to others
        if(listener != null){ listener.accept(code); }
    }

    @Override
    public void accept(int code) {
        // dispatches connection state codes:
        // 0 connected, 1 disconnected, 2 connect failed, 3 protocol error
        switch(code){
            case 0:
                // wasConnected is never cleared here. After the first success, a later connect
                // failure retries the same server when auto-reconnect is on, instead of moving on.
                wasConnected = true;
                connected = true;
                notifyListener(code);
                break;

            case 1:
            // A protocol error is handled like a disconnect and reported to the listener as code
            // 1.
            case 3: {
                connected = false;
                // force close session
                session.close();
                // report as disconnected
                notifyListener(1);
                // if keep reconnecting
                if (retryMode == 0) {
                    retryAfterDelay();
                }
                break;
            }

            case 2: {
                // Code 2 only reaches the listener once the list is exhausted.
                connected = false;
                // if we were connected then we got disconnected
                if (wasConnected) {
                    // if keep reconnecting
                    if (retryMode == 0) {
                        retryAfterDelay();
                    } else if (retryMode == 1) {
                        connectNext();
                    }
                } else {
                    // failed on connect, try the next server
                    connectNext();
                }
                break;
            }

            default:
                notifyListener(code);
        }
    }

    private void retryAfterDelay(){
        // Sleeps for 1 second while holding this object's lock. An interrupt ends the wait early
        // and is ignored.
        synchronized(this) {
            try {
                Thread.sleep(1000);
            }catch(Exception e){ }
        }
        if (retryMode != 0) { return; }
        // mark auto-reconnect
        target.set("reconnect", 1);
        // try current server
        ServerList.Server server = servers.current();
        if(server == null){
            // server list was exhausted
            notifyListener(2);
        } else {
            session.open(server, target);
        }
    }

    public void disconnect(){
        // -1 matches neither retry check, so a later drop does not reconnect.
        retryMode = -1;
        connected = false;
        session.close();
    }

    public boolean send(String text){
        // fail if not connected
        if(!connected){ return false; }
        return session.send(text);
    }

}
