package est.auth.Inner.referenceCallbacks;

import est.auth.Responses.CarInfo;

/**
 * -----------------------------------------------------------------------------
 * Каллбэк для получения основной информации о машинах.
 * <p>
 * -----------------------------------------------------------------------------
 */
public interface CarInfoCallback {
    /**
     * Вызывается, когда информация о машинах успешно получена.
     * @param carInfo информация о машинах
     */
    void onCarInfoLoaded(CarInfo carInfo);
}
