package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Check.CheckDetails;

/**
 * Receipt of a payment.
 */
public interface AddressLookupCallback {
    void onSuccess(CheckDetails result);
    void onError(APIError error);
}
