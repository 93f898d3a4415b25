/*
 * Callback pair for a receipts request: onSuccess receives the CheckDetails list, and onError
 * receives an APIError.
 */
package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Check.CheckDetails;

import java.util.List;

/**
 * Receipts of a payment.
 */
public interface AddressLookupCallback {
    void onSuccess(List<CheckDetails> result);
    void onError(APIError error);
}
