/*
 * Success and APIError error notices, plus an argument-free onFinish hook.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface ActionWithFinishCallback {

    void onSuccess();

    void onError(APIError error);

    void onFinish();

}
