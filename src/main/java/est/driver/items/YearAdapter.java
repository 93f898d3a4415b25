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
import java.util.Calendar;

import est.driver.R;

/**
 * Список годов выпуска автомобиля: от текущего года назад до 1970-го, с поиском по цифрам
 */
public class YearAdapter extends BaseAdapter {

    private static final int FIRST_YEAR = 1970;

    private final Context context;
    private final ArrayList<Integer> years = new ArrayList<Integer>();
    private ArrayList<Integer> shown;
    private final Typeface typeface;

    public YearAdapter(Context context, Typeface typeface) {
        this.context = context;
        this.typeface = typeface;
        for (int year = Calendar.getInstance().get(Calendar.YEAR); year >= FIRST_YEAR; year--) {
            years.add(year);
        }
        shown = years;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    public Integer getYear(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_picker_h11, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tvItemName);
        text.setTypeface(typeface);
        text.setText(String.valueOf(getYear(position)));
        return convertView;
    }

    public Filter getSearchFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Integer> found = new ArrayList<Integer>();
                for (Integer year : years) {
                    if (String.valueOf(year).contains(constraint)) {
                        found.add(year);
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
                shown = (ArrayList<Integer>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
