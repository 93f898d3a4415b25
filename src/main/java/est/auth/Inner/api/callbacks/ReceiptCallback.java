package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * The person's data was saved.
 */
public interface ReceiptCallback {
    void onSuccess();
    void onError(APIError error);
}
