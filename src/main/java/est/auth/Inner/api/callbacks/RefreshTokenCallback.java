package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.Tokens;

/**
 * New tokens for the refresh token; onError when the server refused it, onFailure when no
 * answer came.
 */
public interface RefreshTokenCallback {
    void onSuccess(Tokens tokens);
    void onError(APIError error);
    void onFailure(APIError error);
}
