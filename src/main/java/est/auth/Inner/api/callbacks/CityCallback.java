package est.auth.Inner.api.callbacks;

import est.auth.Responses.City;

/**
 * The city nearest to a point; null when there is none.
 */
public interface CityCallback {
    void onSuccess(City city);
    void onFailure();
}
