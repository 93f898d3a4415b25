/*
 * Adapts a list of LicenseCategoryItem to a grid. Each cell shows the category name, and the
 * item's checked flag becomes the text view's selected state, which the layout can style. The
 * adapter keeps the caller's list rather than a copy, so a setChecked on an item shows only after
 * the grid rebinds, for example after notifyDataSetChanged.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import est.driver.R;

/**
 * Сетка категорий водительского удостоверения; отмеченные выделены
 */
public class LicenseCategoryAdapter extends BaseAdapter {

    private final Context context;
    private final List<LicenseCategoryItem> categories;
    private final Typeface typeface;

    public LicenseCategoryAdapter(Context context, List<LicenseCategoryItem> categories, Typeface typeface) {
        this.context = context;
        this.categories = categories;
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_license_category_h11, parent, false);
        }
        LicenseCategoryItem category = categories.get(position);
        TextView text = (TextView) convertView.findViewById(R.id.tvItemName);
        text.setTypeface(typeface);
        text.setText(category.getName());
        // The state is set on every bind, so a recycled cell never keeps the mark of another
        // category.
        text.setSelected(category.isChecked());
        return convertView;
    }
}
