/*
 * Single-method listener that receives one CarInfo object and declares no error path.
 */
package est.auth.callbacks;

import est.auth.Responses.CarInfo;

public interface CarInfoCallback {
    void onCarInfoLoaded(CarInfo carInfo);
}
