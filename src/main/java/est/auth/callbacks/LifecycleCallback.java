/*
 * Two argument-free hooks, onStart and onFinish, with no success or error path.
 */
package est.auth.callbacks;

public interface LifecycleCallback {
    void onStart();
    void onFinish();
}
