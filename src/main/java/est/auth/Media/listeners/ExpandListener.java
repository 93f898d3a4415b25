/*
 * Two argument-less notifications, one when something opens and one when it closes.
 */
package est.auth.Media.listeners;

public interface ExpandListener {
    void onOpen();
    void onClose();
}
