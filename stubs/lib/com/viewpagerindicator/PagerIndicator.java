package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Part of the stand-in for the ViewPagerIndicator library (served only as an apklib for the old
 * support ViewPager): follows an androidx ViewPager, whose page changes it passes on to its own
 * listener, and redraws as the pages move; a page selected other than by a drag (setCurrentItem,
 * also while the pager settles) is shown at once.
 */
abstract class PagerIndicator extends View implements ViewPager.OnPageChangeListener {

    ViewPager pager;
    ViewPager.OnPageChangeListener listener;
    int currentPage;
    float pageOffset;
    int scrollState;
    boolean dragged;

    PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager view) {
        if (pager != null)
            pager.removeOnPageChangeListener(this);
        pager = view;
        pager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        listener = l;
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    int pageCount() {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null)
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (!dragged) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
        if (listener != null)
            listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state != ViewPager.SCROLL_STATE_SETTLING)
            dragged = state == ViewPager.SCROLL_STATE_DRAGGING;
        if (listener != null)
            listener.onPageScrollStateChanged(state);
    }
}
