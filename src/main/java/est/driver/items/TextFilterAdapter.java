/*
 * Base for text lists that show only the items whose name, given by the subclass, contains the
 * current query, both in lower case with the default locale. The shown list starts empty and is
 * rebuilt in place by reload. reload is either called directly or by the filter from textFilter,
 * which stores the new query and then reloads. Subclasses supply nameOf, which is used both to
 * match and to label each row.
 */
package est.driver.items;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import est.driver.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Адаптер списка строк с фильтром по тексту: общая часть списков доп. услуг и адресов для навигатора
 */
public abstract class TextFilterAdapter<T> extends BaseAdapter {
    Activity activity;
    ArrayList<T> all;
    ArrayList<T> shown = new ArrayList<T>();
    Typeface typeface;
    String query = "";

    protected TextFilterAdapter(Activity activity, ArrayList<T> all, Typeface typeface) {
        this.activity = activity;
        this.all = all;
        this.typeface = typeface;
    }

    /** Текст строки; по нему и фильтруют. */
    protected abstract String nameOf(T item);

    /**
     * Заново применяет текущий фильтр к списку
     */
    public void reload() {
        // Items with a null name never match; with an empty query every other item is kept.
        shown.clear();
        for (T item : all) {
            String name = nameOf(item);
            if (name != null && name.toLowerCase(Locale.getDefault()).contains(query))
                shown.add(item);
        }
        notifyDataSetChanged();
    }

    Filter textFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // No work happens here; the query is applied in publishResults on the UI thread,
                // so shown never changes while the list reads it.
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                reload();
            }
        };
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The typeface is set only on a newly inflated row; recycled rows already have it.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_select_text_h12, parent, false);
            ((TextView) convertView.findViewById(R.id.tvText)).setTypeface(typeface);
        }
        ((TextView) convertView.findViewById(R.id.tvText)).setText(nameOf(shown.get(position)));
        return convertView;
    }
}
