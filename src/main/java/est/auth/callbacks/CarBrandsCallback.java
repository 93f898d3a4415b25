/*
 * Delivers an ArrayList of CarBrand objects; onEmpty takes no arguments.
 */
package est.auth.callbacks;

import est.auth.Responses.CarBrand;

import java.util.ArrayList;

public interface CarBrandsCallback {
    void onCarBrandsLoaded(ArrayList<CarBrand> carBrands);
    void onEmpty();
}
