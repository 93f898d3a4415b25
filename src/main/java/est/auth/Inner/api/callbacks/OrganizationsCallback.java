/*
 * Delivers a city's organisations, which AuthClientImpl fetches for the default city or a newly
 * chosen one.
 */
package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Organization;

import java.util.ArrayList;

/**
 * The organisations of a city.
 */
public interface OrganizationsCallback {
    void onSuccess(ArrayList<Organization> result);
    void onError(APIError error);
}
