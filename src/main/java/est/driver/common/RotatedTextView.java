/*
 * Draws the ordinary TextView content on a canvas turned by angle degrees about the view's centre.
 * setRotat stores the angle and asks for a redraw.
 */
package est.driver.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text drawn turned by an angle around the view's centre (the 45° corner ribbons).
 */
public class RotatedTextView extends TextView {

    private float angle;

    public RotatedTextView(Context context) {
        super(context);
    }

    public RotatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRotat(float degrees) {
        angle = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore bracket the rotation so later drawing on the same canvas is not turned.
        // The view's bounds stay unrotated, so long text can be cut off at the edges.
        canvas.save();
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
