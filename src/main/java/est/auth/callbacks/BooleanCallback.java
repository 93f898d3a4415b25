/*
 * Besides success and APIError notices, passes two flags, authorized and anonymous, in
 * onFlagsChanged.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface BooleanCallback {
    void onSuccess();

    void onFlagsChanged(boolean authorized, boolean anonymous);

    void onError(APIError error);
}
