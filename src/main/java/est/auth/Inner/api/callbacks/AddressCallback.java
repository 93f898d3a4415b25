package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * Answer of the recovery code check.
 */
public interface AddressCallback {
    void onSuccess();
    void onError(APIError error);
}
