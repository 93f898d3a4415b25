package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * A card was deleted.
 */
public interface CardRemovalCallback {
    void onSuccess();
    void onError(APIError error);
}
