/*
 * Delivers car model lines; AuthClientImpl.loadCarModelLines caches them, and saveSession later
 * matches a line by id.
 */
package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CarModelLine;

import java.util.ArrayList;

/**
 * Car model lines.
 */
public interface RideStatusCallback {
    void onSuccess(ArrayList<CarModelLine> result);
    void onError(APIError error);
}
