package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * A card was made the default.
 */
public interface PromotionsCallback {
    void onSuccess();
    void onError(APIError error);
}
