package est.auth.Inner.referenceCallbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;

import java.util.ArrayList;

/**
 * Same members as CountriesCallback plus onCancel. An implementer must handle a cancelled request
 * as well as success, error and finish.
 */
public interface CountryOrganizationsCallback {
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
     * Вызывается, когда страны успешно получены.
     * @param countries список стран, хранит информацию о них
     */
    void onCountriesLoaded(ArrayList<Country> countries);
    /**
     * Вызывается после завершения выполнения запроса
     */
    void onFinish();
    /**
     * Вызывается, когда организации успешно получены.
     * @param organizations список организаций, хранит информацию о них
     */
    void onOrganizationsLoaded(ArrayList<Organization> organizations);

    /**
     * Called when the request is cancelled. It carries no APIError details.
     */
    void onCancel();
}
