/*
 * Adds an argument-free onFinish to the success notice and the String result hook.
 */
package est.auth.callbacks;

public interface StringActionFinishCallback {

    void onSuccess();

    void onResult(String result);

    void onFinish();
}
