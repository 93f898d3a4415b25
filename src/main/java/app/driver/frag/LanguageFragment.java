package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import est.driver.ESTApp;
import est.driver.R;
import est.driver.items.Language;
import est.driver.items.LanguageAdapter;

/**
 * Choice of the program's language: the choice is saved in the preferences and given to the
 * sign-in client as its locale, then the screen goes back to the one it was opened from.
 */
@Deprecated
public class LanguageFragment extends BaseFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_language, container, false);
        setupItalicActionBar(v, getString(R.string.menu_lang));
        ListView list = (ListView) v.findViewById(R.id.lvLanguages);
        list.setAdapter(new LanguageAdapter(inflater.getContext(), Language.ALL, null));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(Language.ALL.get(position));
            }
        });
        return v;
    }

    void select(Language language) {
        ESTApp.instance.getPreferences().edit().putString(Language.KEY, language.code).apply();
        if (ESTApp.instance.auth != null)
            ESTApp.instance.auth.setLocale(language.code);
        goBack();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new LanguageFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
