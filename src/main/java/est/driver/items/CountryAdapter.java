package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import est.auth.Responses.Country;

/**
 * Список стран (выбор страны и выбор телефонного кода). With showCodes each row also shows the
 * dialling code. The search filter keeps the countries whose name starts with the typed text.
 */
public class CountryAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Country> allCountries;
    private ArrayList<Country> countries;
    private final Typeface lightTypeface;
    private final Typeface medTypeface;
    private final boolean showCodes;
    private Filter filter;

    public CountryAdapter(Context context, ArrayList<Country> countries, Typeface lightTypeface, Typeface medTypeface, boolean showCodes) {
        this.context = context;
        this.allCountries = countries != null ? countries : new ArrayList<Country>();
        this.countries = this.allCountries;
        this.lightTypeface = lightTypeface;
        this.medTypeface = medTypeface;
        this.showCodes = showCodes;
    }

    public Country getCountry(int position) {
        return countries.get(position);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return getCountry(position);
    }

    @Override
    public long getItemId(int position) {
        return getCountry(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(18);
        Country country = getCountry(position);
        if (showCodes) {
            row.setTypeface(medTypeface);
            row.setText(country.getCountryPhoneCode() + "  " + country.getCountryName());
        } else {
            row.setTypeface(lightTypeface);
            row.setText(country.getCountryName());
        }
        return row;
    }

    public Filter getSearchFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    String prefix = text.toString().trim().toLowerCase();
                    ArrayList<Country> found = new ArrayList<Country>();
                    for (Country country : allCountries) {
                        if (country.getCountryName() != null && country.getCountryName().toLowerCase().startsWith(prefix))
                            found.add(country);
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence text, FilterResults results) {
                    countries = (ArrayList<Country>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
