package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * The driver joined the default organisation.
 */
public interface DefaultsCallback {
    void onSuccess();
    void onError(APIError error);
}
