package est.gui.input;

/** A screen that can drop the focus of its inputs and close the soft keyboard. */
public interface FocusHandler {

    void clearCurrentFocus();

    void hideKeyboard();
}
