package est.driver.items;

import android.os.Handler;
import android.widget.BaseAdapter;

/**
 * List adapter that reports to a handler of its list; the list drops the handler when it leaves
 * the window.
 */
public abstract class HandlerAdapter extends BaseAdapter {

    protected Handler handler;

    public void detach() {
        handler = null;
    }
}
