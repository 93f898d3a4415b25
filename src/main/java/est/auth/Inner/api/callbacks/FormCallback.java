package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.PhoneCountryInfo;

/**
 * The phone and country known for a device.
 */
public interface FormCallback {
    void onSuccess(PhoneCountryInfo result);
    void onError(APIError error);
}
