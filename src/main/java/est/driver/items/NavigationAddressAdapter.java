package est.driver.items;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import est.driver.R;
import est.driver.utils.externalNavigation.NavigationAddress;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Адаптер списка адресов для внешнего навигатора с фильтром по тексту
 */
public class NavigationAddressAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<NavigationAddress> all;
    ArrayList<NavigationAddress> shown = new ArrayList<NavigationAddress>();
    Typeface typeface;
    String query = "";

    public NavigationAddressAdapter(Activity activity, ArrayList<NavigationAddress> addresses, Typeface typeface) {
        this.activity = activity;
        this.all = addresses;
        this.typeface = typeface;
    }

    /**
     * Заново применяет текущий фильтр к списку
     */
    public void reload() {
        shown.clear();
        for (NavigationAddress a : all)
            if (a.getName() != null && a.getName().toLowerCase(Locale.getDefault()).contains(query))
                shown.add(a);
        notifyDataSetChanged();
    }

    public Filter getAddressFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                reload();
            }
        };
    }

    public NavigationAddress getAddress(int position) {
        return shown.get(position);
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
            convertView = activity.getLayoutInflater().inflate(R.layout.item_select_text_h12, parent, false);
            ((TextView) convertView.findViewById(R.id.tvText)).setTypeface(typeface);
        }
        ((TextView) convertView.findViewById(R.id.tvText)).setText(shown.get(position).getName());
        return convertView;
    }
}
