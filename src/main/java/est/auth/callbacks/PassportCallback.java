/*
 * Delivers one Passport object, or an APIError through onError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Passport;

public interface PassportCallback {
    void onPassportLoaded(Passport passport);
    void onError(APIError error);
}
