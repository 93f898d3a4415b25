/*
 * Declares argument-free start, finish and cancel notices, and separate hooks for a countries
 * list, an organizations list and an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;

import java.util.ArrayList;

public interface CountriesCallback {

    void onStart();
    void onCountriesLoaded(ArrayList<Country> countries);
    void onError(APIError error);

    void onFinish();

    void onOrganizationsLoaded(ArrayList<Organization> organizations);
    void onCancel();
}
