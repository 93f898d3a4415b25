package est.auth.callbacks;

import est.auth.Inner.model.APIError;

/**
 * Start, then finish; errors are split into general and finish.
 */
public interface DoubleErrorActionCallbackC {
    void onStart();
    void onError(APIError error);

    void onFinish();

    void onFinishError(APIError error);
}
