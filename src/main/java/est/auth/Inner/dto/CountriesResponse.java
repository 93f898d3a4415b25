/*
 * Reads the array under the JSON key est-countries into a list of Country; it carries no status or
 * result fields.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.Country;

import java.util.ArrayList;

public class CountriesResponse {
    @Expose
    @SerializedName("est-countries")
    private ArrayList<Country> countries;

    public ArrayList<Country> getCountries() {
        return countries;
    }
}
