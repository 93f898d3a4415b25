/*
 * Delivers the driver's record; AuthClientImpl keeps it, with its driver id, for later saves.
 */
package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.DriverInfo;

/**
 * The driver's record.
 */
public interface UserCallback {
    void onSuccess(DriverInfo result);
    void onError(APIError error);
}
