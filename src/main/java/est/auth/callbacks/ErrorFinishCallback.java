/*
 * Success and error notices plus a separate APIError hook for finish-stage failures.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface ErrorFinishCallback {
    void onSuccess();
    void onError(APIError error);
    void onFinishError(APIError error);
}
