/*
 * Success hands over two Strings at once; failure hands over an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface TwoStringResultCallback {
    void onSuccess(String value1, String value2);
    void onError(APIError error);
}
