package est.auth.Media.listeners;

/**
 * Open and close notifications with no arguments, covering both states of a toggle.
 */
public interface ToggleListener {
    void onOpen();
    void onClose();
}
