/*
 * Lists countries for picking a country or a dialling code, in plain text rows made by textRow,
 * which CityAdapter also uses. Search keeps names that start with the trimmed query,
 * case-sensitively, and item ids are country ids. With showCodes a row reads the phone code, two
 * spaces and the name, in the medium typeface. Otherwise it shows the name alone in the light
 * typeface.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import est.auth.Responses.Country;
import est.driver.R;

/**
 * Список стран (выбор страны и выбор телефонного кода). With showCodes each row also shows the
 * dialling code. The search filter keeps the countries whose name starts with the typed text.
 */
public class CountryAdapter extends PickerAdapter<Country> {
    private final Typeface medTypeface;
    private final boolean showCodes;

    public CountryAdapter(Context context, ArrayList<Country> countries, Typeface lightTypeface, Typeface medTypeface, boolean showCodes) {
        // A null list becomes an empty one, so the adapter starts with no rows.
        super(context, countries != null ? countries : new ArrayList<Country>(), lightTypeface);
        this.medTypeface = medTypeface;
        this.showCodes = showCodes;
    }

    @Override
    protected String nameOf(Country country) {
        return country.getCountryName();
    }

    @Override
    protected boolean matches(String name, String query) {
        return name.startsWith(query.trim());
    }

    public Country getCountry(int position) {
        return getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return getCountry(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = textRow(context, convertView);
        Country country = getCountry(position);
        if (showCodes) {
            row.setTypeface(medTypeface);
            row.setText(country.getCountryPhoneCode() + "  " + country.getCountryName());
        } else {
            row.setTypeface(typeface);
            row.setText(country.getCountryName());
        }
        return row;
    }

    /** Строка списка: текст с отступами. */
    static TextView textRow(Context context, View convertView) {
        // The recycled view is reused only when it is a TextView; anything else is replaced by a
        // new one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 16 dp converted to pixels: a density of 2.0 gives 32 px on every side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        // TextView.setTextSize(float) takes sp, so the size follows the user's font scale.
        row.setTextSize(18);
        row.setTextColor(context.getResources().getColor(R.color.color_text_h11));
        return row;
    }
}
