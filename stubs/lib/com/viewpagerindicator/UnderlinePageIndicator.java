package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for ViewPagerIndicator's UnderlinePageIndicator: a bar under the current page's share
 * of the width, sliding with the pages. With fades on, the bar shows only while the pages move.
 */
public class UnderlinePageIndicator extends PagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fades = true;

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff33b5e5);
    }

    public void setSelectedColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setFades(boolean fades) {
        this.fades = fades;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        invalidate();
    }

    /** As tall as its line (4dp) and paddings, or its minimum height; as wide as it may be. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int line = Math.round(4 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(line, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0 || (fades && scrollState == ViewPager.SCROLL_STATE_IDLE))
            return;
        float left = getPaddingLeft();
        float width = (getWidth() - left - getPaddingRight()) / count;
        float x = left + width * (currentPage + pageOffset);
        canvas.drawRect(x, getPaddingTop(), x + width, getHeight() - getPaddingBottom(), paint);
    }
}
