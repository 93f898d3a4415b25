/*
 * Receives plain messages and error messages as two separate string callbacks.
 */
package est.connection.api;

public interface MessageSink {

    void onMessage(String msg);

    void onError(String msg);
}
