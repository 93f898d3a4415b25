/*
 * Unlike the library, it reads no XML attributes and has no setters for the unselected colour, gap
 * or stroke width, so those keep the fixed values set here.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Stand-in for ViewPagerIndicator's LinePageIndicator: one short line per page, centred, the
 * current page's line in the selected colour.
 */
public class LinePageIndicator extends PagerIndicator {

    private final Paint selected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap;
    private float lineWidth;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        lineWidth = 12 * density;
        gap = 4 * density;
        selected.setColor(0xff33b5e5);
        unselected.setColor(0xffbbbbbb);
        selected.setStrokeWidth(2 * density);
        unselected.setStrokeWidth(2 * density);
    }

    public void setSelectedColor(int color) {
        selected.setColor(color);
        invalidate();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0)
            return;
        float total = count * lineWidth + (count - 1) * gap;
        float x = (getWidth() - total) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawLine(x, y, x + lineWidth, y, i == currentPage ? selected : unselected);
            x += lineWidth + gap;
        }
    }
}
