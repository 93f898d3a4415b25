/*
 * Draws a numeric string scaled to fill the view, with the integer part at full size and the
 * fraction (from the dot onward) and an optional suffix at half size. The digit editing methods
 * change the string under a maximum value and a decimal-places limit, then redraw and notify the
 * registered OnChangeListeners after each accepted change. onDraw recomputes the font size on
 * every pass from the current width and height, so no size state is kept between draws.
 */
package app.driver.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import est.driver.R;

import java.util.ArrayList;
import java.util.List;

public class NumberTV extends View {
	private String text="XXXX";
	private String suffix=null;
	private int suffixPosition=1;
	public int decimalPlaces;
	/**
	 * 0 or less disables the upper bound checked in appendDigit.
	 */
	private final int maxValue;
	private TextPaint paint = new TextPaint();
	private Rect bounds = new Rect();
	private List<OnChangeListener> listeners;
	
	public static interface OnChangeListener {
        void onChanged();
    }
	
	public void addListener(OnChangeListener l) {
        // The list is created only on the first registration.
        if (listeners == null)
            listeners = new ArrayList<OnChangeListener>();
        listeners.add(l);
    }
	
	private void notifyListeners() {
        if (listeners != null) {
            int count = listeners.size();
            for (int i = 0; i < count; i++)
                listeners.get(i).onChanged();
        }
    }
	
	public NumberTV(Context context, AttributeSet attrs) {
		super(context, attrs);
						
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.NumberTextAttrs);
		
		// Attribute index 2 gives the allowed digits after the dot; 0 forbids a decimal point.
		decimalPlaces = styledAttrs.getInt(2, 0);
		maxValue=  styledAttrs.getInt(3, 0);
		
		int textColor = styledAttrs.getColor(8, 0);
		int shadowColor = styledAttrs.getColor(5, 0);
		float shadowDx = styledAttrs.getFloat(6, 0);
		float shadowDy = styledAttrs.getFloat(7, 0);
		styledAttrs.recycle();
		
		paint.setTextSize(30);
		paint.setColor(textColor);
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		if(shadowColor!=0)
			paint.setShadowLayer(1, shadowDx, shadowDy, shadowColor);

	}
	
	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}
	
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		int width = getWidth();
		int height = getHeight();
		
		String num = text, frac=null;
		if(text.contains(".")) {
			int sid=text.indexOf('.');
			num= text.substring(0, sid);
			frac = text.substring(sid);
		}
		
		// Measures at a reference size of 1000 and scales linearly afterwards; the half-size parts
		// count as half their width at this size.
		float fontSize = 1000;
		paint.setTextSize(fontSize);

		paint.getTextBounds(num, 0, num.length(), bounds);
	
		float tw = bounds.right;
		float th = Math.abs(bounds.top - bounds.bottom);
		
		if(frac!=null) {
			paint.getTextBounds(frac, 0, frac.length(), bounds);
			tw+=bounds.right/2;
		}
		if(suffix!=null) {
			paint.getTextBounds(suffix, 0, suffix.length(), bounds);
			tw+=bounds.right/2;
		}
		
		// Chooses the factor that makes the tighter dimension 80% full. Example: a 400x100 view
		// with the number measuring 1500 wide and 700 high gives 700/80=8.75 against
		// 1500/320≈4.69, so the factor is 8.75 and the font size about 114.
		float resizeFactor = Math.max(th / (height*0.8f), tw/(width*0.8f));
		fontSize = 1000f/resizeFactor;
		
		paint.setTextSize(fontSize);

		paint.getTextBounds(num, 0, num.length(), bounds);
		float numtw = bounds.right;
		float numth = Math.abs(bounds.top - bounds.bottom);
		// bounds.bottom is the descent below the baseline; subtracting it from the baseline below
		// centres the number's glyph box vertically.
		float top = bounds.bottom;
        float fracTW=0;
		if(frac!=null) {
			paint.setTextSize(500f/resizeFactor);
			paint.getTextBounds(frac, 0, frac.length(), bounds);

			fracTW=bounds.right;
			tw= numtw + bounds.right;
		} else {
			tw=numtw;
		}
        float suffTW=0;
		if(suffix!=null) {
			paint.setTextSize(500f/resizeFactor);
			paint.getTextBounds(suffix, 0, suffix.length(), bounds);
			tw+=bounds.right;
			suffTW=bounds.right;

		}
		
		// Left edge that centres the combined width horizontally; ww then advances past each part
		// as it is drawn.
		float ww = (width - tw) / 2f;
        // suffixPosition 0 draws the suffix before the number, 1 after it.
        if(suffix!=null && suffixPosition==0) {
            paint.setTextSize(500f/resizeFactor);

            canvas.drawText(suffix, ww, height - (height-numth)/2f - top, paint);
            ww+=suffTW;
        }

        paint.setTextSize(1000f/resizeFactor);

		canvas.drawText(num,  ww, height- (height-numth)/2f - top, paint );
		ww+=numtw;

		if(frac!=null) {

			paint.setTextSize(500f/resizeFactor);
			canvas.drawText(frac, ww, height - (height-numth)/2f - top, paint );
			ww+=fracTW;
		}

        if(suffix!=null && suffixPosition==1) {
            paint.setTextSize(500f/resizeFactor);

            canvas.drawText(suffix, ww, height - (height-numth)/2f - top, paint);
        }
		
	}

	public void appendDigit(int digit) {
		float currentValue = 0f;
		try {
			currentValue = Float.parseFloat(text);
		} catch (Exception e) {
		}

		String newText;
		// A zero value of at most one character, such as "0", is replaced rather than extended, so
		// typing 5 gives "5" and not "05".
		if (currentValue == 0f && text.length() <= 1)
			newText = Integer.toString(digit);
		else
			newText = text + Integer.toString(digit);

		float newNum = 0f;
		try {
			newNum = Float.parseFloat(newText);
		} catch (Exception e) {
		}

		// Example: maxValue 100, text "12", digit 3 gives 123, which exceeds the limit, so the
		// digit is dropped.
		if (maxValue > 0 && newNum > maxValue)
			return;

		int dotpos = newText.indexOf(".");
		// Limits the digits after the dot: with decimalPlaces 2, "1.25" passes (dot at 1, not
		// below 4-2-1=1) but "1.253" is rejected (1 < 5-2-1=2).
		if (decimalPlaces > 0) {
			if (dotpos > 0 && dotpos < newText.length() - decimalPlaces - 1)
				return;
		} else if (dotpos > 0)
			return;

		text = newText;

		invalidate();
        notifyListeners();

	}

	public void addDecimalPoint() {
		if (decimalPlaces == 0 || text.contains("."))
			return;

		// Empty text gets a leading zero before the dot.
		if (text.length() == 0)
			text = "0.";
		else
			text = text + ".";

		invalidate();
        notifyListeners();

	}

	public void deleteDigit() {
		int l = text.length();
		if (l == 0)
			return;
		// Deleting the only remaining character leaves "0" rather than an empty string.
		if (l == 1)
			text = "0";
		else
			text = text.substring(0, l - 1);

		invalidate();
        notifyListeners();
	}
	
	public void setText(String text) {
        this.text = text;
        invalidate();
        notifyListeners();
    }
	
	public String getText() {
		return text;
	}
}
