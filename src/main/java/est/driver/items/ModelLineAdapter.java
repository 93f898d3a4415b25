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

import est.auth.Responses.CarModelLine;
import est.driver.R;

/**
 * Список модельных рядов с поиском по названию
 */
public class ModelLineAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<CarModelLine> modelLines;
    private ArrayList<CarModelLine> shown;
    private final Typeface typeface;

    public ModelLineAdapter(Context context, ArrayList<CarModelLine> modelLines, Typeface typeface) {
        this.context = context;
        this.modelLines = modelLines;
        this.shown = modelLines;
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    public CarModelLine getModelLine(int position) {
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
        text.setText(getModelLine(position).getName());
        return convertView;
    }

    public Filter getSearchFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString().toLowerCase();
                ArrayList<CarModelLine> found = new ArrayList<CarModelLine>();
                for (CarModelLine modelLine : modelLines) {
                    if (modelLine.getName() != null && modelLine.getName().toLowerCase().contains(query)) {
                        found.add(modelLine);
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
                shown = (ArrayList<CarModelLine>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
