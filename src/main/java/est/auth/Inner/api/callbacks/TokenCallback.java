package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.Tokens;

/**
 * Tokens of a sign-in or registration.
 */
public interface TokenCallback {
    void onSuccess(Tokens result);
    void onError(APIError error);
}
