/*
 * Returns a chosen Country with its slug string, and splits APIError reporting into a load-error
 * hook and a general error hook.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;

public interface CountrySelectionCallback {

    void onCountrySelected(String slug, Country country);
    void onLoadError(APIError error);
    void onError(APIError error);
}
