/*
 * Unlike the library, it takes the dot count only from the pager's adapter, has no setCount, reads
 * no XML attributes and knows only two animations: COLOR blends the current dot's and the next
 * dot's colours by the scroll offset, and NONE switches dots when a page is selected.
 */
package com.rd;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;

/**
 * Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview, not served here): one dot
 * per page of an androidx ViewPager, centred; the selected page's dot in the selected colour.
 * Radius and padding (the space between dots) are in dp.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private ViewPager pager;
    private int selectedColor = 0xffffffff;
    private int unselectedColor = 0x88ffffff;
    private float radius;
    private float padding;
    private AnimationType animationType = AnimationType.NONE;
    private int selection;
    private float offset;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = dp(6);
        padding = dp(8);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    public void setRadius(int dp) {
        radius = dp(dp);
        requestLayout();
        invalidate();
    }

    public void setPadding(int dp) {
        padding = dp(dp);
        requestLayout();
        invalidate();
    }

    public void setAnimationType(AnimationType type) {
        animationType = type;
        invalidate();
    }

    public void setViewPager(ViewPager view) {
        if (pager != null)
            pager.removeOnPageChangeListener(this);
        pager = view;
        pager.addOnPageChangeListener(this);
        selection = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        selection = position;
        offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (animationType == AnimationType.COLOR) {
            selection = position;
            offset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (animationType != AnimationType.COLOR)
            setSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** As wide as its dots and the space between them, as high as a dot (plus the view's padding). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * padding) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        float total = count * 2 * radius + Math.max(0, count - 1) * padding;
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float weight = i == selection ? 1f - offset : i == selection + 1 ? offset : 0f;
            paint.setColor((Integer) evaluator.evaluate(weight, unselectedColor, selectedColor));
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + padding;
        }
    }

    private float dp(int value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
