package est.auth.Inner.api;

import okhttp3.OkHttpClient;

/**
 * The HTTP client shared by every auth requester. reset() drops it with its open connections,
 * so nothing of the signed-out accounts is reused.
 */
public class ApiBridge {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static synchronized void reset() {
        if (client != null) {
            client.connectionPool().evictAll();
        }
        client = null;
    }
}
