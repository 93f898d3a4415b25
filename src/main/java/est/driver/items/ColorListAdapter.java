package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import est.auth.Responses.CarColor;
import est.driver.R;

/**
 * Список цветов автомобиля с поиском по названию
 */
public class ColorListAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final ArrayList<CarColor> colors;
    private ArrayList<CarColor> shown;
    private final Typeface typeface;

    public ColorListAdapter(Context context, ArrayList<CarColor> colors, Typeface typeface) {
        this.context = context;
        this.colors = colors;
        this.shown = colors;
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public CarColor getItem(int position) {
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
        text.setText(getItem(position).getName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString().toLowerCase();
                ArrayList<CarColor> found = new ArrayList<CarColor>();
                for (CarColor color : colors) {
                    if (color.getName() != null && color.getName().toLowerCase().contains(query)) {
                        found.add(color);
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
                shown = (ArrayList<CarColor>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
