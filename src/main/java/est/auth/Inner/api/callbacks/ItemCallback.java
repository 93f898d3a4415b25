package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * An SMS code was requested.
 */
public interface ItemCallback {
    void onSuccess();
    void onError(APIError error);
}
