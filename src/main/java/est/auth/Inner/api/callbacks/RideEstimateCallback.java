/*
 * Delivers plate masks; AuthClientImpl.loadCarRegnumMasks caches them unless forceRefresh asks for
 * a new load.
 */
package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CarRegnumMask;

import java.util.ArrayList;

/**
 * Plate masks.
 */
public interface RideEstimateCallback {
    void onSuccess(ArrayList<CarRegnumMask> result);
    void onError(APIError error);
}
