/*
 * Extends ListView so that lifting a finger over a point that lies in no row fires a separate
 * listener. The touch still goes through normal list handling either way.
 */
package est.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView that also reports a tap on the space below or between its rows.
 */
public class ClickableEmptySpaceListView extends ListView {

    public interface EmptySpaceClickListener {
        void onEmptySpaceClick();
    }

    private EmptySpaceClickListener emptySpaceListener;

    public ClickableEmptySpaceListView(Context context) {
        super(context);
    }

    public ClickableEmptySpaceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableEmptySpaceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnNoItemClickListener(EmptySpaceClickListener listener) {
        emptySpaceListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is checked, so each gesture fires the listener at most once, and a scroll
        // that ends over empty space counts too. pointToPosition gives INVALID_POSITION for any
        // point outside every row's bounds, e.g. below the last row.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && emptySpaceListener != null
                && pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
            emptySpaceListener.onEmptySpaceClick();
        }
        // ListView always gets the event afterwards, so scrolling and row clicks keep working and
        // the listener cannot consume the touch.
        return super.onTouchEvent(event);
    }
}
