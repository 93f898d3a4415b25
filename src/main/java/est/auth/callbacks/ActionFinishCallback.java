/*
 * Pairs success and error notices with onFinish and a separate finish-stage APIError hook.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface ActionFinishCallback {
    void onSuccess();

    void onError(APIError error);

    void onFinish();

    void onFinishError(APIError error);
}
