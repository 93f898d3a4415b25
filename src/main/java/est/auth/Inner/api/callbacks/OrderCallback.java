package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * The number to call to confirm a phone.
 */
public interface OrderCallback {
    void onSuccess(String result);
    void onError(APIError error);
}
