/*
 * Single-method listener that receives one int, named count, through onResult.
 */
package est.auth.callbacks;

public interface IntCallback {
    void onResult(int count);
}
