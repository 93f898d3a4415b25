/*
 * Lists car models for picking. nameOf gives PickerAdapter the model name to search by, and
 * getFilter returns the base search filter so the list satisfies Filterable.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import est.auth.Responses.CarModel;

/**
 * Список моделей автомобиля с поиском по названию
 */
public class ModelListAdapter extends PickerAdapter<CarModel> implements Filterable {

    public ModelListAdapter(Context context, ArrayList<CarModel> items, Typeface typeface) {
        super(context, items, typeface);
    }

    @Override
    protected String nameOf(CarModel item) {
        return item.getName();
    }

    @Override
    public Filter getFilter() {
        return getSearchFilter();
    }
}
