/*
 * Unlike the library, it reads no XML attributes, draws no footer line or indicator and has no
 * title click callbacks; only titles within 1.5 pages of the current one are drawn.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Stand-in for ViewPagerIndicator's TitlePageIndicator: the pages' titles (the adapter's
 * getPageTitle), the current one centred and its neighbours half a width to the sides, faded,
 * moving with the pages.
 */
public class TitlePageIndicator extends PagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        float center = getWidth() / 2f;
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < count; i++) {
            float distance = i - (currentPage + pageOffset);
            if (Math.abs(distance) >= 1.5f)
                continue;
            CharSequence title = pager.getAdapter().getPageTitle(i);
            paint.setAlpha((int) (255 * Math.max(0f, 1f - Math.abs(distance) * 0.6f)));
            canvas.drawText(title == null ? "" : title.toString(), center + distance * center, baseline, paint);
        }
    }
}
