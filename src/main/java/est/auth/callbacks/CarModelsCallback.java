/*
 * Delivers an ArrayList of CarModel objects, plus an argument-free onEmpty hook.
 */
package est.auth.callbacks;

import est.auth.Responses.CarModel;

import java.util.ArrayList;

public interface CarModelsCallback {
    void onCarModelsLoaded(ArrayList<CarModel> carModels);
    void onEmpty();
}
