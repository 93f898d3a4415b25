/*
 * Delivers one CarBrand, with a separate onEmpty hook that takes no arguments.
 */
package est.auth.callbacks;

import est.auth.Responses.CarBrand;

public interface CarBrandCallback {
    void onCarBrandLoaded(CarBrand carBrand);
    void onEmpty();
}
