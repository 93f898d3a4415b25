/*
 * Declares start and finish notices, country and organization lists both as ArrayLists, and
 * distinct APIError hooks for general and finish-stage failures.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;

import java.util.ArrayList;

public interface CountryOrganizationsCallback {

    void onStart();
    void onCountriesLoaded(ArrayList<Country> countries);
    void onOrganizationsLoaded(ArrayList<Organization> organizations);
    void onError(APIError error);

    void onFinish();

    void onFinishError(APIError error);
}
