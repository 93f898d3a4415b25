/*
 * Success hands over one String; failure hands over an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface StringResultCallback {
    void onSuccess(String resource);
    void onError(APIError error);
}
