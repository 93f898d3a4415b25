package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.PersonFind;

/**
 * Who stands behind a login.
 */
public interface ConfirmCallback {
    void onSuccess(PersonFind result);
    void onError(APIError error);
}
