package est.gui.listeners;

/**
 * A screen with numbered one-digit code fields (ConfirmCodeEditText). The field asks it to
 * select a field (selectField; screens name this selectSlot or setFocusedField, each of which
 * the default hands on to) and to clear one.
 */
public interface CodeFieldListener {

    void clearField(int index);

    default void selectField(int index, boolean intentional) {
        selectSlot(index, intentional);
    }

    default void selectSlot(int index, boolean intentional) {
        setFocusedField(index, intentional);
    }

    default void setFocusedField(int index, boolean intentional) {
    }
}
