/*
 * Delivers a found PersonFind, with separate APIError hooks for general errors and find-specific
 * errors.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.PersonFind;

public interface PersonFindCallback {
    void onPersonFound(PersonFind person);
    void onError(APIError error);
    void onFindError(APIError error);
}
