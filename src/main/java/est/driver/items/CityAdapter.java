/*
 * Supplies cities to a PickerAdapter list. nameOf gives the text the search compares, and matches
 * keeps names that begin with the trimmed query. The match is case-sensitive, so "mo" does not
 * match "Moscow". Rows are plain text views made by CountryAdapter.textRow.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import est.auth.Responses.City;

/**
 * Список городов страны. The search filter keeps the cities whose name starts with the typed text.
 */
public class CityAdapter extends PickerAdapter<City> {

    public CityAdapter(Context context, ArrayList<City> cities, Typeface lightTypeface) {
        // A null list becomes an empty one, so the adapter starts with no rows instead of failing.
        super(context, cities != null ? cities : new ArrayList<City>(), lightTypeface);
    }

    @Override
    protected String nameOf(City city) {
        return city.getName();
    }

    @Override
    protected boolean matches(String name, String query) {
        return name.startsWith(query.trim());
    }

    public City getCity(int position) {
        return getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the city's own id, not its position.
        return getCity(position).getCityId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = CountryAdapter.textRow(context, convertView);
        row.setTypeface(typeface);
        row.setText(getCity(position).getName());
        return row;
    }
}
