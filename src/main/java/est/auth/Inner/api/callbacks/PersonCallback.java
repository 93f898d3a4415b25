/*
 * Delivers the signed-in person as a Gson-mapped PersonInfo, or an APIError instead.
 */
package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.PersonInfo;

/**
 * The signed-in person.
 */
public interface PersonCallback {
    void onSuccess(PersonInfo result);
    void onError(APIError error);
}
