/*
 * Is handed a ClientSession; this is the type that ClientSession.attach accepts.
 */
package est.connection.api;

public interface SessionCallback {

    void handleSession(ClientSession session);
}
