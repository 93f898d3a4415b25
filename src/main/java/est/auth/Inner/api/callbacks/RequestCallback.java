package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * The driver was registered.
 */
public interface RequestCallback {
    void onSuccess();
    void onError(APIError error);
}
