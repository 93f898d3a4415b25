/*
 * Combines a confirmation notice, a refresh notice, country and organization lists as ArrayLists,
 * and two APIError hooks, general and finish-stage.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;

import java.util.ArrayList;

public interface MultiCallback {

    void onConfirmed();
    void onCountriesLoaded(ArrayList<Country> countries);
    void onOrganizationsLoaded(ArrayList<Organization> organizations);
    void onRefresh();
    void onError(APIError error);
    void onFinishError(APIError error);

}
