/*
 * Argument-free success notice plus onResult carrying a String, with no error hook.
 */
package est.auth.callbacks;

public interface StringActionCallback {
    void onSuccess();
    void onResult(String result);
}
