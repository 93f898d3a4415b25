package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * A phone was confirmed with the SMS code.
 */
public interface LocationCallback {
    void onSuccess();
    void onError(APIError error);
}
