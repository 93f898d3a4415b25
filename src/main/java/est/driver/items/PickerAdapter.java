/*
 * Lists items by name for a picker and narrows them as the user types. The full list stays in
 * items while shown points at what is displayed, and getCount, getItem and getView read only
 * shown. The filter from getSearchFilter scans the full list every time and swaps its result into
 * shown, so a search can both narrow and widen. Subclasses supply nameOf and may replace matches.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import est.driver.R;

/**
 * Список для выбора с поиском по названию: общая часть списков цветов, моделей, модельных рядов, годов,
 * стран и городов
 */
public abstract class PickerAdapter<T> extends BaseAdapter {

    protected final Context context;
    private final ArrayList<T> items;
    private ArrayList<T> shown;
    protected final Typeface typeface;

    protected PickerAdapter(Context context, ArrayList<T> items, Typeface typeface) {
        this.context = context;
        this.items = items;
        // Until the first filter result is published, shown is the same list object as items.
        this.shown = items;
        this.typeface = typeface;
    }

    /** Название строки; по нему и ищут. */
    protected abstract String nameOf(T item);

    /** Подходит ли название (в нижнем регистре) к набранному тексту: по умолчанию содержит его. */
    protected boolean matches(String name, String query) {
        return name.contains(query);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public T getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so they change whenever the filter does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_picker_h11, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tvItemName);
        text.setTypeface(typeface);
        text.setText(nameOf(getItem(position)));
        return convertView;
    }

    public Filter getSearchFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both the query and each name are lowercased, so "Red" finds "red"; with the
                // default contains test an empty query matches every named item.
                String query = constraint.toString().toLowerCase();
                ArrayList<T> found = new ArrayList<T>();
                for (T item : items) {
                    String name = nameOf(item);
                    // Items whose name is null are left out, even for an empty query.
                    if (name != null && matches(name.toLowerCase(), query)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces shown with the new list; filtering never changes items itself.
                shown = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
