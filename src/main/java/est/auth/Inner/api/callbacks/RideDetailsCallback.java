/*
 * Delivers car brands; AuthClientImpl caches a full list and, for one brand id, takes the first.
 */
package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CarBrand;

import java.util.ArrayList;

/**
 * Car brands.
 */
public interface RideDetailsCallback {
    void onSuccess(ArrayList<CarBrand> result);
    void onError(APIError error);
}
