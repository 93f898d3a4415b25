/*
 * Draws a pointer dot with a ring that grows outward and fades on a repeating animator, which
 * feeds a 0 to 1 phase into onDraw. show and hide pair visibility with starting and stopping the
 * pulse; release also drops the activity.
 */
package est.gui.controls;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Hint pointer: a dot with a ring pulsing out of it, drawing the eye to the field next to it.
 * The activity given with setActivity sizes the dot; release() stops the pulse and lets the
 * activity go.
 */
public class CirclePointer extends View {

    private static final int COLOR = 0xfff8ba34;
    /**
     * Dot radius in dp, turned into pixels with the screen density in onDraw.
     */
    private static final float DOT_DP = 5f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Activity activity;
    private ValueAnimator pulse;
    private float phase;

    public CirclePointer(Context context) {
        super(context);
    }

    public CirclePointer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        startAnimation();
    }

    public void hide() {
        stopAnimation();
        setVisibility(View.INVISIBLE);
    }

    public void stop() {
        stopAnimation();
    }

    public void release() {
        stopAnimation();
        activity = null;
    }

    public void startAnimation() {
        // Keeps a second animator from starting while one runs.
        if (pulse != null)
            return;
        // Phase runs from 0 to 1 every 1200 ms and restarts without end; each step redraws the
        // view.
        pulse = ValueAnimator.ofFloat(0f, 1f);
        pulse.setDuration(1200);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        pulse.start();
    }

    public void stopAnimation() {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        // Zero phase and a redraw make the ring vanish at once, since onDraw draws it only while
        // pulse is set.
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Density comes from the activity when one is set, otherwise from the view's own context.
        float density = (activity != null ? activity : getContext()).getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float dot = DOT_DP * density;
        float maxRadius = Math.min(cx, cy);
        paint.setColor(COLOR);
        if (pulse != null) {
            // The ring fades as it grows: at density 2 the dot is 10 px, and on a 60 by 60 view
            // the outer limit is 30, so at phase 0.5 the ring has radius 20 and alpha 127.
            paint.setAlpha((int) (255 * (1f - phase)));
            canvas.drawCircle(cx, cy, dot + (maxRadius - dot) * phase, paint);
            paint.setAlpha(255);
        }
        // The dot is capped at the half-size so it stays inside a small view.
        canvas.drawCircle(cx, cy, Math.min(dot, maxRadius), paint);
    }
}
