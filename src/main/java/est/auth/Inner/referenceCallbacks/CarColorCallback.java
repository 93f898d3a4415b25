package est.auth.Inner.referenceCallbacks;

import est.auth.Responses.CarColor;

/**
 * Has no onError, so a failed request has no method here.
 */
public interface CarColorCallback {
    /**
     * Вызывается при успешном получении данных от сервера
     */
    void onSuccess();
    /**
     * Вызывается, когда цвет машины успешно получен.
     * @param carColor цвет машины
     */
    void onCarColorLoaded(CarColor carColor);
}
