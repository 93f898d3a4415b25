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
 * Сетка языков водителя
 */
public class LanguageAdapter extends BaseAdapter {

    private final Context context;
    private final List<Language> languages;
    private final Typeface typeface;

    public LanguageAdapter(Context context, List<Language> languages, Typeface typeface) {
        this.context = context;
        this.languages = languages;
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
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
        text.setText(languages.get(position).getName());
        return convertView;
    }
}
