/*
 * After onSuccess, AuthClientImpl.signup reloads the person before it answers the screen.
 */
package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * Registered.
 */
public interface TermsCallback {
    void onSuccess();
    void onError(APIError error);
}
