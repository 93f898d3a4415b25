/*
 * Holds a string of entered digits up to maxLength and shrinks the text size until the text fits
 * the available width. addDigit and deleteDigit edit the displayed text directly and refit at
 * once, while setTextEx defers fitting to a posted task so it runs after layout.
 */
package app.driver.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import est.driver.R;

public class PinTextView extends TextView {

    public int minTextSize;
    public int maxTextSize;
    public int offsetX=-1;
    /**
     * Read from attribute index 3; with 0, addDigit never appends anything.
     */
    public int maxLength;

    static Rect bounds = new Rect();

    public PinTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public PinTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.NumberTextAttrs);
        minTextSize =  styledAttrs.getInt(0, 0);
        maxTextSize = styledAttrs.getInt(1, 0);
        maxLength =  styledAttrs.getInt(3, 0);
        offsetX =  styledAttrs.getInt(4, -1);
        
        styledAttrs.recycle();
    }
    
    public void addDigit(int d) {
    	String txt=getText().toString();
    	if(txt.length()<maxLength) {
    		setText(txt+d);
    		fitText();
    	}
    	
    }

 
    public void fitText() {
        if(maxTextSize==0 || minTextSize==0)  
            return;
        

        int width = getWidth();
        // A non-negative offset means the width is taken from the parent minus this offset.
        if (offsetX >= 0)
            try {
                View v = (View) getParent();
                width = v.getWidth() - offsetX;
            } catch (Exception e) {
            }

        TextPaint paint = getPaint();
        String txt = getText().toString();
        int tlen = txt.length();

        // Stops at the first size whose measured width plus 8 pixels is below the width; if none
        // fits, minTextSize remains set.
        for (int size = maxTextSize; size >= minTextSize; size--) {

            setTextSize(size);
            paint.getTextBounds(txt, 0, tlen, bounds);
            int tw = bounds.right + 8;
            if (width > tw) {
                return;
            }
        }
    }

  
    

    public void setTextEx(CharSequence text) {
        setText(text);
        // Posted so fitting happens after the view has been laid out and has a width.
        post(new Runnable() {
            
            @Override
            public void run() {
                fitText();
            }
        });

    }
    
    public void deleteDigit() {
        String s=getText().toString();
        int l = s.length();
        if(l==0)
            return;
        if(l==1)
            setText("");
        else
            setText(s.substring(0, l-1));
        fitText();
    }

}
