package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Stand-in for an UnderlinePageIndicator variant whose bar spans three tabs standing for the
 * pager's last three pages: the pages before them stay hidden behind the first tab.
 */
public class UnderlineHiddenPageIndicator extends UnderlinePageIndicator {

    private static final int TABS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UnderlineHiddenPageIndicator(Context context) {
        this(context, null);
    }

    public UnderlineHiddenPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff33b5e5);
    }

    @Override
    public void setSelectedColor(int color) {
        paint.setColor(color);
        super.setSelectedColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        if (count == 0)
            return;
        int hidden = Math.max(0, count - TABS);
        // position of the bar in tabs: every hidden page counts as the first tab
        float tab = currentPage + pageOffset - hidden;
        if (tab < 0)
            tab = 0;
        float left = getPaddingLeft();
        float width = (getWidth() - left - getPaddingRight()) / Math.min(count, TABS);
        float x = left + width * tab;
        canvas.drawRect(x, getPaddingTop(), x + width, getHeight() - getPaddingBottom(), paint);
    }
}
