package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * The person (and cards) are loaded.
 */
public interface ReadyCallback {
    void onReady();
    void onError(APIError error);
}
