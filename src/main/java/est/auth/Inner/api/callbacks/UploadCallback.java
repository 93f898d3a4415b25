package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * A file was uploaded.
 */
public interface UploadCallback {
    void onSuccess();
    void onError(APIError error);
}
