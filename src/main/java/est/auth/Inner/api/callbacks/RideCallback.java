package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * The push token was registered.
 */
public interface RideCallback {
    void onSuccess();
    void onError(APIError error);
}
