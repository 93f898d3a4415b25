package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * Address of the card binding form.
 */
public interface UpdateCallback {
    void onSuccess(String result);
    void onError(APIError error);
}
