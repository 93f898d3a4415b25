/*
 * Shows a phone number built from "+", a prefix, a space and up to ten entered digits, shrinking
 * the text size until it fits the available width. Each edit rebuilds the whole string from the
 * digit array and refits at once, while setTextEx posts the fit so it runs after layout.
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

public class PhoneTextView extends TextView {

    public int minTextSize;
    public int maxTextSize;
    public int offsetX=-1;
    public String prefix = "7";
    /**
     * Only the first digitCount entries are shown; deleting only lowers the count and leaves the
     * old digit in place.
     */
    public int digits[]=new int[10];
    public int digitCount=0;

    static Rect bounds = new Rect();

    public PhoneTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public PhoneTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.NumberTextAttrs);
        minTextSize =  styledAttrs.getInt(0, 0);
        maxTextSize = styledAttrs.getInt(1, 0);
        offsetX =  styledAttrs.getInt(4, -1);
        
        styledAttrs.recycle();
        digitCount=0;
        // The view starts out showing "+7 " with no digits.
        setTextEx(buildText());
    }
    
    public void addDigit(int d) {
    	// Digits beyond the tenth are ignored.
    	if(digitCount<digits.length) {
    		digits[digitCount]=d;
    		digitCount++;
    		setText(buildText());
    		fitText();
    	}
    }

    public void setPrefix(String pref) {
        prefix = pref;
        setText(buildText());
        fitText();
    }
    
    String buildText() {
    	String txt = "+"+prefix+" ";
    	if(digitCount!=0) {
    		for(int x=0;x<digitCount;x++)
    			txt+=digits[x];
    	}
    	return txt;
    }

    public void fitText() {
        if(maxTextSize==0 || minTextSize==0) 
            return;

        int width = getWidth();
        if (offsetX >= 0)
            try {
                View v = (View) getParent();
                width = v.getWidth() - offsetX;
            } catch (Exception e) {
            }

        TextPaint paint = getPaint();
        Object otxt = getText();
        // Fitting is skipped when the text is not a plain String, such as styled text.
        if(!(otxt instanceof String))
        	return;
        String txt = (String) otxt;
        int tlen = txt.length();

        for (int size = maxTextSize; size >= minTextSize; size--) {

            // setTextSize(float) takes scaled pixels, so the paint then holds the device-converted
            // size that is measured below; if no size fits, minTextSize stays set.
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
    	post(new Runnable() {
			
			@Override
			public void run() {
				fitText();
			}
		});
    }
    
    public void deleteDigit() {
    	if(digitCount==0)
    		return;
    	digitCount--;
    	setText(buildText());
    	fitText();
    }

}
