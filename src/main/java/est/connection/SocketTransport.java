/*
 * Implements Transport over a plain blocking java.net.Socket, creating a new socket on each
 * connect and dropping it on disconnect.
 */
package est.connection;

import android.util.Log;

import est.connection.api.Transport;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketTransport implements Transport {

    Socket socket;

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // may arrive after the socket disconnects
        try {
            // After disconnect the socket field is null; the resulting NullPointerException is
            // turned into -1, which Reader handles as end of stream.
            return socket.getInputStream().read(buffer, offset, length);
        } catch(NullPointerException e){
            // will be closing
            return -1;
        }
    }

    @Override
    public void write(byte[] content) throws IOException {
        try {
            // Every exception is swallowed, so a failed write never reaches the Writer's
            // IOException handler.
            socket.getOutputStream().write(content);
        } catch(Exception e){}
    }

    @Override
    public void connect(SocketAddress addr, int timeout) throws IOException {
        this.socket = new Socket();
        // timeout is in milliseconds; Session passes 10000.
        this.socket.connect(addr, timeout);
    }

    @Override
    public void disconnect() {
        Log.i("est_conn", "EstSocket close");
        try {
            socket.getInputStream().close();
        } catch(Exception e) {}
        try {
            socket.getOutputStream().close();
        } catch(Exception e) {}
        try {
            socket.close();
        } catch(Exception e) {}
        this.socket = null;
    }

}
