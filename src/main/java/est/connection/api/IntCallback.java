/*
 * Single-method int consumer, separate from the IntCallback type in est.auth.callbacks that
 * AuthClient uses.
 */
package est.connection.api;

public interface IntCallback {
    void accept(int value);
}
