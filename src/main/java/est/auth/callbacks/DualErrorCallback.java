/*
 * Declares the same three methods as DualErrorActionCallback: success, error and secondary error.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface DualErrorCallback {

    void onSuccess();

    void onError(APIError error);

    void onSecondaryError(APIError error);
}
