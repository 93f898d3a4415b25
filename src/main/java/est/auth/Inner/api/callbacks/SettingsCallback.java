package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * A phone was added.
 */
public interface SettingsCallback {
    void onSuccess();
    void onError(APIError error);
}
