package est.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose letter spacing is given in dp (e.g. 8 between the digits of a card number)
 * rather than in ems; it is kept when the text size changes.
 */
public class LetterSpacingTextView extends TextView {

    private float spacingDp;

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLetterSpacing(float dp) {
        spacingDp = dp;
        applySpacing();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        applySpacing();
    }

    private void applySpacing() {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                getResources().getDisplayMetrics());
        super.setLetterSpacing(px / getTextSize());
    }
}
