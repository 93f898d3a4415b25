/*
 * A ListView that, once a scroll comes to rest, slides the list so a row sits flush with the top.
 * The scroll listener records the first visible row, the visible row count and the total row
 * count. The animHandler moves the list in five message-driven steps toward targetPosition. The
 * resetHandler can jump back to the top after an idle delay in seconds. The shared scrolling flag
 * is set true before each programmatic move and false when a user scroll goes idle.
 */
package app.driver.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import est.driver.R;
import est.driver.items.HandlerAdapter;

import java.lang.ref.WeakReference;

public class DiscretListView extends ListView {
    private int targetPosition;
    private int startOffset;
    private int step;
    private int stepCount = 5;
    public int firstVisible = 0;
    public int visibleCount = 0;
    public int itemTotal = 0;
    public int idleDelay = 0;
    boolean returnToTop;
    public boolean resetScheduled = false;
    public boolean scrolling = false;
    /** The scroll step the screens give their lists (itemStep: areas and orders slides; discreteStep: the order list slider). */
    public int itemStep;
    public int discreteStep;
    /** Set by the orders slide when rows are appended and the list keeps its place. */
    public boolean keepPosition;

    /**
     * Each message advances step and moves the row linearly from startOffset toward zero. With
     * startOffset 40 and stepCount 5, the offsets are 32, 24, 16 and 8, and the fifth message
     * places the row at 0 and stops.
     */
    Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            step++;
            if (step >= stepCount){
                scrolling = true;
                setSelectionFromTop(targetPosition,0);
                firstVisible = targetPosition;
                removeMessages(0);
                return;
            }
            int offset = (int)((0.0F-startOffset)/stepCount*step+startOffset);
            scrolling = true;
            setSelectionFromTop(targetPosition, offset);
            sendEmptyMessage(0);
        }
    };

    public Handler snapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // A message with what 0 and an arg1 below firstVisible moves the list back one row.
            // Any other what only marks the scrolling as programmatic.
            if (msg.what == 0){
                if (msg.arg1 < firstVisible){
                    scrolling = true;
                    setSelectionFromTop(firstVisible - 1, 0);
                    firstVisible--;
                }
            }else{
                scrolling = true;
            }
        }
    };


    public DiscretListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setVerticalFadingEdgeEnabled(false);
        this.setCacheColorHint(Color.TRANSPARENT);
        this.setDivider(null);
        this.setDividerHeight(0);
        this.setClickable(true);
        this.setSelector(R.drawable.empty10_10);

        firstVisible = 0;
        idleDelay = 0; //seconds
        resetScheduled = false;
        scrolling = true;
        returnToTop = false;

        this.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                try {
                    // A touch or fling that starts again cancels a snap in progress, so the two do
                    // not fight over the position.
                    if (state != SCROLL_STATE_IDLE) {
                        animHandler.removeMessages(0);
                        return;
                    }
                    // With returnToTop false, the delayed message only clears resetScheduled. A
                    // later scheduleReset call turns that pending message into a jump to the top.
                    if (idleDelay > 0) {
                        returnToTop = false;
                        resetHandler.cancelReset();
                        resetHandler.sendEmptyMessageDelayed(0, idleDelay * 1000);
                        resetScheduled = true;
                    }
                    scrolling = false;
                    ViewGroup item = (ViewGroup) getChildAt(0);
                    if (item == null) {
                        return;
                    }
                    int Top = item.getTop();
                    // A row whose top is at or below zero is already aligned, so there is nothing
                    // to snap.
                    if (Top >= 0) {
                        return;
                    }
                    // snap to the nearest item boundary
                    int Height = item.getHeight();
                    int visible = view.getHeight() / Height;
                    // The list snaps forward when at least half of the top row is hidden, unless
                    // firstVisible already equals itemTotal - 1 - visible. For a row 100 high with
                    // Top -60, the animation starts at offset 40 on the next row. With Top -30, it
                    // starts at -30 on the same row.
                    if (-Top >= Height / 2 && firstVisible != itemTotal - 1 - visible) {
                        startOffset = Height - (-Top);
                        step = 0;
                        targetPosition = firstVisible + 1;
                        stepCount = 5;
                        animHandler.sendEmptyMessage(0);
                    } else {
                        startOffset = -(-Top);
                        step = 0;
                        targetPosition = firstVisible;
                        stepCount = 5;
                        animHandler.sendEmptyMessage(0);
                    }
                }catch (NullPointerException e){}
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll callback refreshes these counters, which the snap logic and
                // moveByItems read.
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                itemTotal = totalItemCount;
            }
        });
    }

    /**
     * If no idle reset is pending, the jump to the top happens at once. Otherwise the pending
     * delayed message performs it.
     */
    public void scheduleReset(){
        returnToTop = true;
        if (!resetScheduled)
            resetHandler.sendEmptyMessage(0);
    }

    /**
     * A negative count moves up. firstVisible is updated right away, so consecutive calls add up
     * before onScroll reports.
     */
    public void moveByItems(int items){
        scrolling = true;
        setSelectionFromTop(firstVisible+items, 0);
        firstVisible += items;
    }

    public void setAdapter(HandlerAdapter adapter){
        super.setAdapter(adapter);
    }

    /**
     * Once the adapter is detached and cleared, the handlers are set to null. Any later listener
     * call that reaches them is caught as a NullPointerException.
     */
    @Override
    protected void onDetachedFromWindow(){
        ListAdapter adapter = this.getAdapter();
        if (adapter instanceof HandlerAdapter){
            ((HandlerAdapter)adapter).detach();
        }
        this.setAdapter(null);
        animHandler = null;
        resetHandler = null;
        snapHandler = null;
        super.onDetachedFromWindow();
    }

    /**
     * The view is held only weakly, so a queued delayed message does not keep a detached view
     * alive. If the view is gone, the message does nothing.
     */
    public WeakHandler resetHandler = new WeakHandler(this);

    public static class WeakHandler extends Handler {

        WeakReference<DiscretListView> viewRef;

        WeakHandler(DiscretListView view){
            viewRef = new WeakReference<DiscretListView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            DiscretListView view = viewRef.get();
            if (view != null) {
                view.scrolling = true;
                if (view.returnToTop)
                    view.setSelection(0);
                view.resetScheduled = false;
            }
        }

        public void cancelReset() {
            removeMessages(0);
        }
    };
}
