package est.auth.Inner.api.callbacks;

/**
 * Whether the city found for the device is served.
 */
public interface SessionCallback {
    void onSupported();
    void onUnsupported();
    void onFailure();
}
