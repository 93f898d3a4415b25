package est.driver.utils;

/**
 * Обратная связь об успехе или ошибке выполнения задачи
 */
public interface ResultListener
{
    /**
     * Called once when the task completes without error.
     */
    void onSuccess();

    /**
     * @param msg сообщение об ошибке
     */
    void onFailure(String msg);
}
