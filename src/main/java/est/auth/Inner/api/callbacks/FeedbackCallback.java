package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * An e-mail was added.
 */
public interface FeedbackCallback {
    void onSuccess();
    void onError(APIError error);
}
