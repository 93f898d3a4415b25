package est.driver.items;

import android.os.Handler;
import android.widget.BaseAdapter;

/**
 * Адаптер, который шлёт события списка через обработчик. DiscretListView отцепляет его при
 * снятии с окна.
 */
public abstract class HandlerAdapter extends BaseAdapter {
    /**
     * Обработчик для отправки событий
     */
    protected Handler handler;

    /**
     * Отцепляет обработчик
     */
    public void detach() {
        handler = null;
    }
}
