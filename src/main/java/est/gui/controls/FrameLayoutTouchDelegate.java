package est.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame that hands every touch to a target view (the photo under the crop circle), so the
 * target can be moved and zoomed through the views lying over it.
 */
public class FrameLayoutTouchDelegate extends FrameLayout {

    private View touchTarget;

    public FrameLayoutTouchDelegate(Context context) {
        super(context);
    }

    public FrameLayoutTouchDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchTarget(View target) {
        touchTarget = target;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchTarget != null)
            return touchTarget.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
