/*
 * Receives countries as an ArrayList and organizations as a plain List, alongside start and finish
 * notices and three separate APIError hooks for general, finish and cancel failures.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;

import java.util.ArrayList;
import java.util.List;

public interface CountriesOrganizationsCallback {

    void onStart();

    void onCountriesLoaded(ArrayList<Country> countries);

    void onOrganizationsLoaded(List<Organization> organizations);

    void onError(APIError error);

    void onFinish();

    void onFinishError(APIError error);

    void onCancelError(APIError error);
}
