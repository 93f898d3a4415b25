/*
 * Offers car colours in a picker list, searched by colour name. nameOf hands the name to
 * PickerAdapter, and getFilter returns the base search filter, so anything asking through
 * Filterable gets that same filter.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import est.auth.Responses.CarColor;

/**
 * Список цветов автомобиля с поиском по названию
 */
public class ColorListAdapter extends PickerAdapter<CarColor> implements Filterable {

    public ColorListAdapter(Context context, ArrayList<CarColor> items, Typeface typeface) {
        super(context, items, typeface);
    }

    @Override
    protected String nameOf(CarColor item) {
        return item.getName();
    }

    @Override
    public Filter getFilter() {
        return getSearchFilter();
    }
}
