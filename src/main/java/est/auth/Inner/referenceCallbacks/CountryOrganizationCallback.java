package est.auth.Inner.referenceCallbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;

import java.util.ArrayList;

/**
 * -----------------------------------------------------------------------------
 * Каллбэк для получения стран и организаций
 * <p>
 * -----------------------------------------------------------------------------
 */
public interface CountryOrganizationCallback {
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
     * Вызывается, когда запрос завершился с ошибкой.
     * @param error при возникновении ошибки, информация о ней
     */
    void onFinishError(APIError error);

    /**
     * Вызывается, когда список организаций успешно получен.
     * @param organizations список доступных организаций, хранит информацию о них
     */
    void onOrganizationsLoaded(ArrayList<Organization> organizations);
}
