/*
 * Declares an argument-free success notice and an APIError error notice, nothing more.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface ErrorActionCallback {

    void onSuccess();

    void onError(APIError error);
}
