/*
 * Lists car model lines in a PickerAdapter, which searches by the name returned from nameOf.
 * getModelLine is a typed shortcut for the base getItem.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;

import est.auth.Responses.CarModelLine;

/**
 * Список модельных рядов с поиском по названию
 */
public class ModelLineAdapter extends PickerAdapter<CarModelLine> {

    public ModelLineAdapter(Context context, ArrayList<CarModelLine> items, Typeface typeface) {
        super(context, items, typeface);
    }

    @Override
    protected String nameOf(CarModelLine item) {
        return item.getName();
    }

    public CarModelLine getModelLine(int position) {
        return getItem(position);
    }
}
