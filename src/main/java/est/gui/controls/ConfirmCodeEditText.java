/*
 * Makes a one-digit code field hand Delete to a CodeFieldListener when the field is already empty,
 * so input steps back to the previous field. The index and listener are set together through
 * setFieldListener or either of its two aliases. Until they are set, Delete behaves as in a plain
 * EditText.
 */
package est.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import est.gui.listeners.CodeFieldListener;

/**
 * One digit of a code entered in numbered fields (1, 2, ...). Delete in an empty field clears the
 * field before it and selects that one.
 */
public class ConfirmCodeEditText extends EditText {

    private int index;
    private CodeFieldListener listener;

    public ConfirmCodeEditText(Context context) {
        super(context);
    }

    public ConfirmCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfirmCodeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFieldListener(int index, CodeFieldListener listener) {
        this.index = index;
        this.listener = listener;
    }

    public void setSlotListener(int index, CodeFieldListener listener) {
        setFieldListener(index, listener);
    }

    public void setCodeListener(int index, CodeFieldListener listener) {
        setFieldListener(index, listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Index 1 is the first field, with nothing before it, and an unset index is 0, so both
        // fall through. Example: Delete in empty field 3 clears field 2, then selects it with
        // intentional true.
        if (keyCode == KeyEvent.KEYCODE_DEL && listener != null && index > 1 && length() == 0) {
            listener.clearField(index - 1);
            listener.selectField(index - 1, true);
            // Returning true consumes the key, so EditText does not handle the same Delete as
            // well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
