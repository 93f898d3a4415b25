package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * A confirmation letter was sent.
 */
public interface PasswordCallback {
    void onSuccess();
    void onError(APIError error);
}
