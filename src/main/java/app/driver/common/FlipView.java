/*
 * A horizontal pager that lays its pages side by side. The field offset is how far the current
 * page is shifted from its resting place. Gesture callbacks add to offset or start the Scroller,
 * and each onLayout pass reads the scroller's position into offset. That pass turns a full
 * page-width shift into an index change, clamps at both ends, positions every page, and reports
 * progress to the listener. While the scroller runs, onLayout posts another layout request, which
 * drives the animation frame by frame.
 */
package app.driver.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class FlipView extends FrameLayout {

	protected Scroller scroller;
	
	List<View> pages = new ArrayList<View>();
	
	private float offset = 0;
	private int currentIndex = 0;
	boolean settling = false;
	
	private FlipListener flipListener;
	private Handler handler;
	int pageWidth;

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);

		scroller = new Scroller(context);
		scroller.forceFinished(true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		pageWidth = right - left;
		if (scroller.computeScrollOffset()){
			offset = scroller.getCurrX();
		}
		
		// Once offset passes a full width, the neighbouring page is fully in view. With a width of
		// 480 and an offset of 500, the index goes up by one and offset becomes 20.
		if (offset >= right){
			currentIndex++;
			postNotify();
			offset -= right;
			scroller.forceFinished(true);
			
		} else if (offset <= -right){
			currentIndex--;
			postNotify();
			offset += right;
			scroller.forceFinished(true);
			
		}
		
		if (!settling){
			
			// Because && binds tighter than ||, this reads as: pulled right of the first page, or
			// index below zero.
			if (offset < 0 && currentIndex == 0 || currentIndex < 0){
				offset = 0;
				currentIndex = 0;
				postNotify();
				scroller.forceFinished(true);
			}
			
			// This reads as: pulled left of the last page, or index past the end when pages exist.
			if (offset > 0 && currentIndex == pages.size()-1 || currentIndex >= pages.size() && !pages.isEmpty()){
				offset = 0;
				currentIndex = pages.size()-1;
				postNotify();
				scroller.forceFinished(true);
			}
			
		}
		
		for(int i = 0; i < pages.size(); i++){
			// Page i is placed (i - currentIndex) widths from the current page, shifted by
			// -offset. With a width of 480, currentIndex 1 and offset 100, page 1 starts at -100
			// and page 2 at 380.
			pages.get(i).layout(-(int)offset + (i-currentIndex) * (right) - left, 0, -(int)offset + (i-currentIndex) * (right) + right - left, bottom-top);
		}
		
		if (flipListener != null){
			flipListener.onPageScrolled(currentIndex, offset / pageWidth);
		}
		
		if (!scroller.isFinished()){
			post(new Runnable() {
				
				@Override
				public void run() {
					requestLayout();
				}
			});
		}else{
			settling = false;
		}
		
	}
	
	public void addPage(View page){
		pages.add(page);
		addView(page);
	}
	
	public void setFlipListener(FlipListener listener){
		flipListener = listener;
		handler = new Handler();
	}
	
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event){
			return true;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

            // distanceX is positive when the finger moves left, so offset grows toward the next
            // page.
            synchronized(FlipView.this) {
				offset += distanceX;
			}
			
			requestLayout();
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

            synchronized(FlipView.this) {
				int start = (int) offset;
				int target = 0;

				// The fling either finishes the flip or returns to rest. With pageWidth 480 and
				// offset 200, a leftward fling scrolls 280 more to reach 480, which onLayout turns
				// into the next page. A rightward fling scrolls -200 back to 0.
				if (start > 0) {
					if (velocityX < 0) {
						target = pageWidth - start;
					} else {
						target = -start;
					}

				} else if (start < 0) {
					if (velocityX < 0) {
						target = -start;
					} else {
						target = -pageWidth - start;
					}
				}

				if (target != 0){
					scroller.startScroll(start, 0, target, 0, durationFor(target));
				}
			}
			
			requestLayout();
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e){
		}
		
	};
	
	Runnable notifyRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (flipListener != null){
				flipListener.onPageSelected(currentIndex);
			}
		}
	};

	/**
	 * Removing the pending runnable first leaves only one onPageSelected call queued. Nothing is
	 * posted until setFlipListener creates the handler.
	 */
	private void postNotify() {
		if (handler != null){
			handler.removeCallbacks(notifyRunnable);
			handler.post(notifyRunnable);
		}
	}

	public interface FlipListener{
		public void onPageScrolled(int selectedIndex, float delta);
		public void onPageSelected(int page);
	}

	/**
	 * The duration is 1000 ms per full page width, scaled by distance. For example, 240 of 480
	 * takes 500 ms. With pageWidth 0, it is a flat 1000 ms.
	 */
	int durationFor(float distance) {
		if (distance < 0){
			distance = -distance;
		}
		return pageWidth != 0?(int)(1000.0 / pageWidth * distance):1000;
	}

	/**
	 * The index changes with no animation, and the next layout clamps an out-of-range value.
	 */
	public void setSelection(int i) {
		currentIndex = i;
		requestLayout();
	}

	public void flipBy(int delta){
		// A flip only starts when no scroll is running, and a forward flip is refused on the last
		// page. The scroller starts at 0, and onLayout adopts its X as offset, so the new page
		// arrives through the page-width wrap.
		if (scroller.isFinished() && (currentIndex < pages.size()-1 || delta <= 0)){
			int distance = pageWidth * delta;
			scroller.startScroll(0, 0, distance, 0, durationFor(distance));
			requestLayout();
		}
	}
	
	public int getSelection(){
		return currentIndex;
	}
	
	public boolean isScrolling(){
		return !scroller.isFinished();
	}
}
