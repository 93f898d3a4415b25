/*
 * Delivers car colours; AuthClientImpl.loadCarColors caches them and turns errors and empty lists
 * into onEmpty.
 */
package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CarColor;

import java.util.ArrayList;

/**
 * Car colours.
 */
public interface DriverListCallback {
    void onSuccess(ArrayList<CarColor> result);
    void onError(APIError error);
}
