package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * Address of an image.
 */
public interface AvatarCallback {
    void onSuccess(String result);
    void onError(APIError error);
}
