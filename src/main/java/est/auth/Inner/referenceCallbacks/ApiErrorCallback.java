package est.auth.Inner.referenceCallbacks;

import est.auth.Inner.model.APIError;

/**
 * Smallest callback with an error path: it reports only success or an APIError.
 */
public interface ApiErrorCallback {
    /**
     * Вызывается при успешном получении данных от сервера
     */
    void onSuccess();
    /**
     * Вызывается при возникновении ошибки в процессе выполнения запроса.
     * @param error при возникновении ошибки, информация о ней
     */
    void onError(APIError error);

}
