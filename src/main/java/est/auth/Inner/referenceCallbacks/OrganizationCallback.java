package est.auth.Inner.referenceCallbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Organization;

import java.util.ArrayList;

/**
 * -----------------------------------------------------------------------------
 * Каллбэк для возврата организаций
 * <p>
 * -----------------------------------------------------------------------------
 */
public interface OrganizationCallback {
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
     * Вызывается, когда список организаций успешно получен.
     * @param organizations список доступных организаций,
     * хранит информацию о них
     */
    void onOrganizationsLoaded(ArrayList<Organization> organizations);
    /**
     * Вызывается, когда список организаций успешно обновлен.
     * @param organizations список доступных организаций,
     * хранит информацию о них
     */
    void onOrganizationsUpdated(ArrayList<Organization> organizations);
}
