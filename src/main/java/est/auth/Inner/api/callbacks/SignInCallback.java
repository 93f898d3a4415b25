/*
 * AuthClientImpl loads the context after onSuccess and forwards onError to the screen.
 */
package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * Signed in.
 */
public interface SignInCallback {
    void onSuccess();
    void onError(APIError error);
}
