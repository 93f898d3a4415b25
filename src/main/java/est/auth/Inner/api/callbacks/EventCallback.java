/*
 * Delivers the countries list; AuthClientImpl stores each result in its countries field before
 * answering.
 */
package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;

import java.util.ArrayList;

/**
 * The countries list.
 */
public interface EventCallback {
    void onSuccess(ArrayList<Country> result);
    void onError(APIError error);
}
