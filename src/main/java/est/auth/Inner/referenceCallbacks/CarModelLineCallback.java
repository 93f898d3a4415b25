package est.auth.Inner.referenceCallbacks;

import est.auth.Responses.CarModelLine;

/**
 * Receives a single CarModelLine and has no method for reporting errors.
 */
public interface CarModelLineCallback {
    /**
     * Вызывается при успешном получении данных от сервера
     */
    void onSuccess();
    /**
     * Вызывается, когда линейка машины успешно получена.
     * @param carModelLine линейка машины
     */
    void onCarModelLineLoaded(CarModelLine carModelLine);
}
