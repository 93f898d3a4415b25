/*
 * Byte-stream connection contract for connecting to an address with a timeout, writing whole
 * arrays, reading into a buffer slice and disconnecting; every method except disconnect may throw
 * IOException.
 */
package est.connection.api;

import java.io.IOException;
import java.net.SocketAddress;

public interface Transport {

    int read(byte[] buffer,int offset,int length) throws IOException;

    void disconnect();

    void connect(SocketAddress address, int timeout) throws IOException;

    void write(byte[] bytesToSend) throws IOException;
}
