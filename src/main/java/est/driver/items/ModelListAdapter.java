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

import est.auth.Responses.CarModel;
import est.driver.R;

/**
 * Список моделей автомобиля с поиском по названию
 */
public class ModelListAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final ArrayList<CarModel> models;
    private ArrayList<CarModel> shown;
    private final Typeface typeface;

    public ModelListAdapter(Context context, ArrayList<CarModel> models, Typeface typeface) {
        this.context = context;
        this.models = models;
        this.shown = models;
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public CarModel getItem(int position) {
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
                ArrayList<CarModel> found = new ArrayList<CarModel>();
                for (CarModel model : models) {
                    if (model.getName() != null && model.getName().toLowerCase().contains(query)) {
                        found.add(model);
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
                shown = (ArrayList<CarModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
