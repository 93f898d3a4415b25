package est.auth.Inner.referenceCallbacks;

import est.auth.Responses.CarBrand;

/**
 * Has no error method, so failures cannot be reported through this callback.
 */
public interface CarBrandCallback {
    /**
     * Вызывается при успешном получении данных от сервера
     */
    void onSuccess();
    /**
     * Вызывается, когда бренд машины успешно получен.
     * @param carBrand бренд машины
     */
    void onCarBrandLoaded(CarBrand carBrand);
}
