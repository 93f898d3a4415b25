package est.driver.items;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.R;
import est.driver.model.AddService;
import est.driver.utils.Acronyms;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Адаптер списка доп. услуг машины с фильтром по названию; отмеченные услуги помечены галочкой
 */
public class AddServiceAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<AddService> all;
    ArrayList<AddService> shown = new ArrayList<AddService>();
    Typeface typeface;
    String query = "";

    public AddServiceAdapter(Activity activity, ArrayList<AddService> services, Typeface typeface) {
        this.activity = activity;
        this.all = services;
        this.typeface = typeface;
    }

    /**
     * Заново применяет текущий фильтр к списку
     */
    public void reload() {
        shown.clear();
        for (AddService s : all)
            if (nameOf(s).toLowerCase(Locale.getDefault()).contains(query))
                shown.add(s);
        notifyDataSetChanged();
    }

    static String nameOf(AddService s) {
        String name = Acronyms.expand(s.acronym);
        return name != null ? name : String.valueOf(s.acronym);
    }

    public Filter getServiceFilter() {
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

    public AddService getService(int position) {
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
        AddService s = shown.get(position);
        ((TextView) convertView.findViewById(R.id.tvText)).setText(nameOf(s));
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(s.selected > 0 ? R.drawable.m_check : 0);
        return convertView;
    }
}
