/*
 * Delivers an ArrayList of CarRegnumMask objects; a separate onEmpty hook takes no arguments.
 */
package est.auth.callbacks;

import est.auth.Responses.CarRegnumMask;

import java.util.ArrayList;

public interface CarRegnumMasksCallback {
    void onCarRegnumMasksLoaded(ArrayList<CarRegnumMask> carRegnumMasks);
    void onEmpty();
}
