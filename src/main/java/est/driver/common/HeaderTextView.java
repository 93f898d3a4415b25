/*
 * Paints the text with a vertical linear gradient, set as the paint's shader, running from the top
 * padding edge to the bottom padding edge. setColors stores both colours and switches the gradient
 * on. onSizeChanged rebuilds the gradient because its span depends on the view's height. Until
 * setColors is called, no shader is set and the text draws normally.
 */
package est.driver.common;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text painted with a vertical two-colour gradient, top colour to bottom colour.
 */
public class HeaderTextView extends TextView {

    private int topColor;
    private int bottomColor;
    private boolean gradient;

    public HeaderTextView(Context context) {
        super(context);
    }

    public HeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColors(int top, int bottom) {
        topColor = top;
        bottomColor = bottom;
        gradient = true;
        applyGradient();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyGradient();
    }

    /**
     * The end point uses getHeight(), so a gradient built before layout spans the wrong height;
     * the onSizeChanged call makes it again once the real height is known.
     */
    private void applyGradient() {
        if (!gradient)
            return;
        getPaint().setShader(new LinearGradient(0, getPaddingTop(), 0, getHeight() - getPaddingBottom(),
                topColor, bottomColor, Shader.TileMode.CLAMP));
    }
}
