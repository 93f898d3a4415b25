package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * Signed out on the server.
 */
public interface ProfileCallback {
    void onSuccess();
    void onError(APIError error);
}
