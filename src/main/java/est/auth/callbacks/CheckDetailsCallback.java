/*
 * Hands over loaded CheckDetails as an ArrayList, or an APIError; each CheckDetails element is
 * Parcelable.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Check.CheckDetails;

import java.util.ArrayList;

public interface CheckDetailsCallback {
    void onCheckDetailsLoaded(ArrayList<CheckDetails> details);
    void onError(APIError error);
}
