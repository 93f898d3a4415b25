/*
 * Holds the rows for the session lists and answers the count and item queries, so subclasses only
 * write getView. setItems copies the given collection into the adapter's own list and refreshes.
 */
package est.driver.items;

import android.view.LayoutInflater;

import est.driver.user.UserSession;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Адаптер списка строк из сессии: общая часть списков стоянок, смен и расценок
 */
public abstract class RowListAdapter<T> extends HandlerAdapter {
    /**
     * Always the same list object: setItems changes only its content, and subclasses read it
     * directly.
     */
    ArrayList<T> items = new ArrayList<T>();
    LayoutInflater inflater;
    UserSession user;

    protected RowListAdapter(LayoutInflater inflater, UserSession user) {
        this.inflater = inflater;
        this.user = user;
    }

    public void setItems(Collection<T> items) {
        this.items.clear();
        // A null collection leaves the list empty.
        if (items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
