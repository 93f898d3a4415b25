package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * Address to upload an image to.
 */
public interface SurveyCallback {
    void onSuccess(String result);
    void onError(APIError error);
}
