/*
 * Forwards each size change of the layout to one listener. Code that needs the laid-out width and
 * height can react once the view has been measured.
 */
package est.driver.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports its size whenever it changes.
 */
public class FrameLayoutEx extends FrameLayout {

    public interface SizeListener {
        void onSize(int w, int h);
    }

    /**
     * Only one listener is held: setting another replaces it, and null stops the reports.
     */
    private SizeListener sizeListener;

    public FrameLayoutEx(Context context) {
        super(context);
    }

    public FrameLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSizeListener(SizeListener listener) {
        sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass handles the change first; only the new size is passed on, not the old
        // one.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null)
            sizeListener.onSize(w, h);
    }
}
