package est.auth.Inner.referenceCallbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Organization;

import java.util.ArrayList;

/**
 * Narrower than OrganizationCallback: organizations arrive only through onOrganizationsLoaded.
 * There is no update, finish or country method.
 */
public interface OrganizationListCallback {
    /**
     * Вызывается при успешном получении данных от сервера
     */
    void onSuccess();
    /**
     * Вызывается при возникновении ошибки в процессе выполнения запроса.
     * @param error при возникновении ошибки, информация о ней
     */
    void onError(APIError error);
    /**
     * Вызывается, когда организации успешно получены.
     * @param organizations список организаций, хранит информацию о них
     */
    void onOrganizationsLoaded(ArrayList<Organization> organizations);
}
