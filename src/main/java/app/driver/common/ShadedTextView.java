package app.driver.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text in its original colour; while shaded (e.g. the selected tariff row) it has a shade of the
 * shade colour around it.
 */
public class ShadedTextView extends TextView {

    private int originalColor;
    private int shadeColor;
    private boolean shade;

    public ShadedTextView(Context context) {
        super(context);
        originalColor = shadeColor = getCurrentTextColor();
    }

    public ShadedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        originalColor = shadeColor = getCurrentTextColor();
    }

    public void setShade(boolean shade) {
        this.shade = shade;
        applyColor();
    }

    public void setOriginalColor(int color) {
        originalColor = color;
        applyColor();
    }

    public void setShadeColor(int color) {
        shadeColor = color;
        applyColor();
    }

    private void applyColor() {
        setTextColor(originalColor);
        setShadowLayer(shade ? 2 : 0, 0, 0, shadeColor);
    }
}
