package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * The password was set with the SMS recovery code.
 */
public interface DeviceCallback {
    void onSuccess();
    void onError(APIError error);
}
