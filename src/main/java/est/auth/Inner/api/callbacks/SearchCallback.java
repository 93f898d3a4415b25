package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * Card binding was finished.
 */
public interface SearchCallback {
    void onSuccess();
    void onError(APIError error);
}
