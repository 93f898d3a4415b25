/*
 * Delivers one DriverLicense object, or an APIError through onError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.DriverLicense;

public interface DriverLicenseCallback {
    void onLicenseLoaded(DriverLicense driverLicense);
    void onError(APIError error);
}
