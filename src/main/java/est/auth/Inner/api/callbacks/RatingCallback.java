/*
 * Delivers a country's cities; AuthClientImpl.loadCities turns an empty list or an error into
 * onEmpty.
 */
package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.City;

import java.util.ArrayList;

/**
 * The cities of a country.
 */
public interface RatingCallback {
    void onSuccess(ArrayList<City> result);
    void onError(APIError error);
}
