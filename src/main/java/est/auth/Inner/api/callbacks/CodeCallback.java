package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * A password recovery letter or SMS was sent.
 */
public interface CodeCallback {
    void onSuccess();
    void onError(APIError error);
}
