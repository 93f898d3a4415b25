package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * The driver's record was saved.
 */
public interface DriverInfoCallback {
    void onSuccess();
    void onError(APIError error);
}
