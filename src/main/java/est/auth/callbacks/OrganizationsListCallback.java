/*
 * Declares a start notice, an ArrayList of loaded Organization objects, and an APIError hook for
 * failures.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Organization;

import java.util.ArrayList;

public interface OrganizationsListCallback {
    void onStart();
    void onOrganizationsLoaded(ArrayList<Organization> organizations);
    void onError(APIError error);
}
