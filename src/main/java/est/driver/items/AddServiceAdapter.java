/*
 * Lists a car's extra services with a text filter. nameOf supplies the name that the filter
 * matches, and textFilter() from the base adapter does the filtering. getService and getView both
 * read the base adapter's shown list, so a position means the same service in both.
 */
package est.driver.items;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;

import est.driver.R;
import est.driver.model.AddService;
import est.driver.utils.Acronyms;

import java.util.ArrayList;

/**
 * Адаптер списка доп. услуг машины с фильтром по названию; отмеченные услуги помечены галочкой
 */
public class AddServiceAdapter extends TextFilterAdapter<AddService> {

    public AddServiceAdapter(Activity activity, ArrayList<AddService> services, Typeface typeface) {
        super(activity, services, typeface);
    }

    @Override
    protected String nameOf(AddService s) {
        // Falls back to the raw acronym when Acronyms.expand has no expansion for it and returns
        // null.
        String name = Acronyms.expand(s.acronym);
        return name != null ? name : String.valueOf(s.acronym);
    }

    public Filter getServiceFilter() {
        return textFilter();
    }

    public AddService getService(int position) {
        return shown.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter builds the row and only the check image is set here. Resource 0 clears
        // the image, so a recycled row drops a check left from another service.
        convertView = super.getView(position, convertView, parent);
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(shown.get(position).selected > 0 ? R.drawable.m_check : 0);
        return convertView;
    }
}
