/*
 * Success passes a String key; failures split into primary and secondary APIError hooks.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface StringErrorCallback {
    void onSuccess(String key);
    void onError(APIError error);

    void onSecondaryError(APIError error);
}
