/*
 * Two argument-less notifications, one for opening and one for closing.
 */
package est.auth.Media.listeners;

public interface OpenCloseListener {
    void onOpen();
    void onClose();
}
