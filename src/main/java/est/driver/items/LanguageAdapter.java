/*
 * Shows the given languages as cells inflated from item_language, each with the language's own
 * name. Each bind reads the code saved under Language.KEY in the app preferences, defaulting to
 * "ru" when nothing is saved. The cell whose code equals the saved one is marked as selected.
 * After a new choice is saved, the list must be redrawn before the mark moves.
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

import est.driver.ESTApp;
import est.driver.R;

/**
 * Language cells (name in the given typeface); the chosen language is marked.
 */
public class LanguageAdapter extends BaseAdapter {

    final LayoutInflater inflater;
    final List<Language> languages;
    final Typeface typeface;

    public LanguageAdapter(Context context, List<Language> languages, Typeface typeface) {
        this.inflater = LayoutInflater.from(context);
        this.languages = languages;
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Language getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_language, parent, false);
        TextView name = (TextView) v.findViewById(R.id.tvLanguageName);
        Language language = getItem(position);
        name.setText(language.name);
        // A null typeface keeps the font set in the layout.
        if (typeface != null)
            name.setTypeface(typeface);
        String chosen = ESTApp.instance.getPreferences().getString(Language.KEY, "ru");
        // The codes are compared exactly, so a saved code in any other form marks no cell.
        v.setSelected(language.code.equals(chosen));
        return v;
    }
}
