package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;

/**
 * The person was refreshed: complete (status 5 to 7) or still without a confirmed phone (3, 4).
 */
public interface RegisterCallback {
    void onComplete();
    void onIncomplete();
    void onError(APIError error);
}
