package est.auth.Inner.referenceCallbacks;

import est.auth.Inner.model.APIError;

/**
 * Has no success method. Only a timeout or an APIError is reported.
 */
public interface TimeoutCallback {

    /**
     * Вызывается при превышении времени ожидания.
     * @param timeout время ожидания
     */
    void onTimeout(long timeout);

    /**
     * Вызывается при возникновении ошибки в процессе выполнения запроса.
     * @param error при возникновении ошибки, ошибка
     */
    void onError(APIError error);
}
