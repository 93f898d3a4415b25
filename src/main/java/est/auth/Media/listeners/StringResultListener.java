package est.auth.Media.listeners;

/**
 * Callback that delivers a single string result, or a failure with no details.
 */
public interface StringResultListener {
    void onLoaded(String result);
    void onFailure();
}
