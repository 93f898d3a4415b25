/*
 * Delivers an ArrayList of CarModelLine objects; a separate onEmpty hook takes no arguments.
 */
package est.auth.callbacks;

import est.auth.Responses.CarModelLine;

import java.util.ArrayList;

public interface CarModelLinesCallback {
    void onCarModelLinesLoaded(ArrayList<CarModelLine> carModelLines);
    void onEmpty();
}
