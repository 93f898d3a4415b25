package est.auth.Inner.referenceCallbacks;

import est.auth.Responses.CarModel;

/**
 * Only success methods exist, so errors never reach an implementer of this.
 */
public interface CarModelCallback {
    /**
     * Вызывается при успешном получении данных от сервера
     */
    void onSuccess();
    /**
     * Вызывается, когда модель машины успешно получена.
     * @param carModel модель машины
     */
    void onCarModelLoaded(CarModel carModel);
}
