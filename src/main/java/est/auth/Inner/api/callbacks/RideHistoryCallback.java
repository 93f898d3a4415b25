/*
 * Delivers car models; AuthClientImpl.loadCarModels caches them, and saveSession later matches
 * models by id.
 */
package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CarModel;

import java.util.ArrayList;

/**
 * Car models.
 */
public interface RideHistoryCallback {
    void onSuccess(ArrayList<CarModel> result);
    void onError(APIError error);
}
