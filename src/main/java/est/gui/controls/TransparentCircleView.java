/*
 * Fills the view with one colour, leaving a clear centred circle whose diameter is the view's
 * shorter side. The colour arrives through setBackgroundColor, which is redirected to the paint
 * instead of the view background.
 */
package est.gui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Cover in the background colour with a clear circle in the middle (the crop area of a photo).
 */
public class TransparentCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TransparentCircleView(Context context) {
        super(context);
    }

    public TransparentCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // INVERSE_WINDING fills everything outside the circle, so the circle becomes the hole.
        // E.g. in a 300x500 view the hole has radius 150, centred at (150, 250).
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, paint);
    }
}
