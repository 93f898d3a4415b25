/*
 * Picks the largest text size in a configured range at which the text fits, optionally splitting a
 * decimal value so the part from the dot onward is shown at half size in a companion view.
 * setKopContainer links the companion, setTextEx splits the value and fits it, and getTextEx joins
 * the parts back. fitText needs a laid-out size; while the size is still zero it leaves fitted
 * false, so the next onMeasure tries again.
 */
package app.driver.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import est.driver.R;

public class NumberTextView extends TextView {

    public int maxWidth;
    public int minTextSize;
    public int maxTextSize;
    public int gap;
    /**
     * When 0 or more, fitting uses the parent's size minus this offset instead of this view's own
     * size.
     */
    public int parentOffset=-1;

    public String fraction = null;
    NumberTextView fractionView = null;
    public boolean padFraction = false;

    /**
     * Set once fitText had usable dimensions or fitting is disabled; onMeasure checks it to avoid
     * refitting.
     */
    boolean fitted=false;

    /**
     * Scratch rectangle shared by all instances; every measurement overwrites it.
     */
    static Rect bounds = new Rect();

    public NumberTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public NumberTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.NumberTextAttrs);
        maxWidth = styledAttrs.getInt(2, 0);
        minTextSize =  styledAttrs.getInt(0, 0);
        maxTextSize = styledAttrs.getInt(1, 0);
        gap =  styledAttrs.getInt(3, 0);
        parentOffset =  styledAttrs.getInt(4, -1);
        
        styledAttrs.recycle();
    }

    public void fitText() {
        // Fitting is off unless both size limits are non-zero.
        if(maxTextSize==0 || minTextSize==0)  {
            fitted=true; 
            return;
        }

        int height = getHeight();
        int width = getWidth();
        if (parentOffset >= 0)
            try {
                View v = (View) getParent();
                width = v.getWidth() - parentOffset;
                height = v.getHeight() - parentOffset;
            } catch (Exception e) {
            }
        if (width <= 0 || height <= 0) {
            fitted=false;
            return;
        }

        fitted = true;

        TextPaint paint = getPaint();
        String txt = (String) getText();
        int tlen = txt.length();

        // Tries sizes from largest to smallest in steps of one pixel and keeps the first that
        // fits; falls back to minTextSize after the loop.
        for (int size = maxTextSize; size >= minTextSize; size--) {

            int txtOffs = 0;
            if (fraction != null) {
                fractionView.getPaint().setTextSize(size / 2);
                fractionView.getPaint().getTextBounds(fraction, 0, fraction.length(), bounds);
                txtOffs = bounds.right;
            }

            paint.setTextSize(size);

            paint.getTextBounds(txt, 0, tlen, bounds);

            // Adds an 8-pixel margin plus the fraction's width at half the candidate size.
            int tw = bounds.right + 8 + txtOffs;

            // Height is measured from a fixed two-letter sample rather than the actual text, so
            // the chosen size does not change with the digits shown.
            paint.getTextBounds("Йу", 0, 2, bounds);

            int th = Math.abs(bounds.bottom - bounds.top) + 10;

            if (width > tw && height > th) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                if (fraction != null)
                    fractionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 2);
                return;
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
    }

    public void setTextEx(CharSequence text) {
    	
    	String txt=""+text;
        if (fractionView != null && txt.contains(".")) {
            int x = txt.indexOf('.');
            fraction = txt.substring(x);
            // Without padFraction the fraction becomes a dot plus two digits: ".5" turns into
            // ".50" and ".505" into ".50", so "12.5" shows "12" here and ".50" in the companion.
            if (!padFraction) {
                if (fraction.length() == 2)
                    fraction += "0";
                else if (fraction.length() == 4)
                    fraction = fraction.substring(0, 3);
            }
            setText(txt.substring(0, x));
            fractionView.setText(fraction);
        } else {
            // Without a companion view or a dot, the whole text stays here and the companion is
            // cleared.
            setText(text);
            fraction = null;
            if (fractionView != null)
                fractionView.setText("");
        }
        fitText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(!fitted)
            fitText();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public String getTextEx() {
        if (fractionView == null || fraction==null)
            return (String) getText();
        else
            return ((String) getText()) + fraction;

    }

    public void setKopContainer(NumberTextView ktv) {
        fractionView = ktv;
    }

}
