/*
 * Delivers an ArrayList of CarColor objects, plus an argument-free onEmpty hook.
 */
package est.auth.callbacks;

import est.auth.Responses.CarColor;

import java.util.ArrayList;

public interface CarColorsCallback {
    void onCarColorsLoaded(ArrayList<CarColor> carColors);
    void onEmpty();
}
