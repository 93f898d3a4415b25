package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import est.auth.Responses.City;

/**
 * Список городов страны. The search filter keeps the cities whose name starts with the typed text.
 */
public class CityAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<City> allCities;
    private ArrayList<City> cities;
    private final Typeface lightTypeface;
    private Filter filter;

    public CityAdapter(Context context, ArrayList<City> cities, Typeface lightTypeface) {
        this.context = context;
        this.allCities = cities != null ? cities : new ArrayList<City>();
        this.cities = this.allCities;
        this.lightTypeface = lightTypeface;
    }

    public City getCity(int position) {
        return cities.get(position);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    @Override
    public long getItemId(int position) {
        return getCity(position).getCityId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(18);
        City city = getCity(position);
        row.setTypeface(lightTypeface);
        row.setText(city.getName());
        return row;
    }

    public Filter getSearchFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    String prefix = text.toString().trim().toLowerCase();
                    ArrayList<City> found = new ArrayList<City>();
                    for (City city : allCities) {
                        if (city.getName() != null && city.getName().toLowerCase().startsWith(prefix))
                            found.add(city);
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence text, FilterResults results) {
                    cities = (ArrayList<City>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
