/*
 * Delivers an ArrayList of Country objects, plus an argument-free onEmpty hook.
 */
package est.auth.callbacks;

import est.auth.Responses.Country;

import java.util.ArrayList;

public interface CountriesListCallback {
    void onCountriesLoaded(ArrayList<Country> countries);
    void onEmpty();
}
