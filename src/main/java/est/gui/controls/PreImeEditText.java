package est.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that hands the Back key to its listener before the soft keyboard handles it, so the
 * screen decides whether Back closes the keyboard or leaves.
 */
public class PreImeEditText extends EditText {

    public interface OnImeBackListener {
        void onImeBack(PreImeEditText editText);
    }

    private OnImeBackListener imeBackListener;

    public PreImeEditText(Context context) {
        super(context);
    }

    public PreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreImeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnImeBackListener(OnImeBackListener listener) {
        imeBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && imeBackListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                imeBackListener.onImeBack(this);
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
