/*
 * Splits updated and loaded organization lists into two hooks, both taking ArrayLists, alongside a
 * start notice and an APIError hook.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Organization;

import java.util.ArrayList;

public interface OrganizationsCallback {

    void onStart();
    void onOrganizationsUpdated(ArrayList<Organization> organizations);
    void onOrganizationsLoaded(ArrayList<Organization> organizations);
    void onError(APIError error);
}
