package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.DriverInvite;

/**
 * The driver was invited into an organisation.
 */
public interface DetailsCallback {
    void onSuccess(DriverInvite result);
    void onError(APIError error);
}
