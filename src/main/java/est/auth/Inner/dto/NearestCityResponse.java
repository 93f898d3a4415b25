/*
 * Reads one City from the JSON key nearest-city; getNearestCity returns null when that key is
 * absent.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.City;

public class NearestCityResponse {
    @Expose
    @SerializedName("nearest-city")
    private City nearestCity = null;

    public City getNearestCity() {
        return nearestCity;
    }
}
