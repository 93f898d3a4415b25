/*
 * Argument-less open and close notifications that carry no data.
 */
package est.auth.Media.listeners;

public interface SelectionListener {
    void onOpen();
    void onClose();
}
