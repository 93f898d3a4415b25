/*
 * Delivers an ArrayList of City objects, plus an argument-free onEmpty hook.
 */
package est.auth.callbacks;

import est.auth.Responses.City;

import java.util.ArrayList;

public interface CitiesCallback {
    void onCitiesLoaded(ArrayList<City> cities);
    void onEmpty();

}
