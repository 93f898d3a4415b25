/*
 * Reads the array under the JSON key est-cities into a list of City; it carries no status or
 * result fields.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.City;

import java.util.ArrayList;

public class CitiesResponse {
    @Expose
    @SerializedName("est-cities")
    private ArrayList<City> cities;

    public ArrayList<City> getCities() {
        return cities;
    }
}
