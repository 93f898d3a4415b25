package est.auth.Inner.referenceCallbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * -----------------------------------------------------------------------------
 * Каллбэк для получения стран или организаций
 * <p>
 * -----------------------------------------------------------------------------
 */

public interface ListCallback {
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
     * @param countries список стран, хранит информации о них
     */
    void onCountriesLoaded(ArrayList<Country> countries);
    /**
     * Вызывается, когда организации успешно получены.
     * @param organizations список организаций, хранит информации о них
     */
    void onOrganizationsLoaded(List<Organization> organizations);
    /**
     * Вызывается после успешного выполнения запроса
     */
    void onFinish();
    /**
     * Вызывается, когда запрос завершился с ошибкой
     * @param error при возникновении ошибки, информация о ней
     */
    void onFinishError(APIError error);
    /**
     * Вызывается при возникновении ошибки в процессе выполнения запроса.
     * @param error при возникновении ошибки, информация о ней
     */
    void onCancelError(APIError error);
}
