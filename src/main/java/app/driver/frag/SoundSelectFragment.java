/*
 * Lists the notification sounds in the "estsounds" assets folder and stores the user's pick for
 * one of four order types. onCreateView reads the screen type from the arguments, uses it to title
 * the search bar, fills the adapter with the asset names and ties the search text to the adapter's
 * name filter. A tap hides the keyboard and calls saveSelection. saveSelection maps the same
 * screen type to a preference key, writes the chosen name, reloads the app's sound manager and
 * returns to the settings tab.
 */
package app.driver.frag;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.SoundListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a notification sound from the bundled assets.
 */
public class SoundSelectFragment extends BaseFragment2 {

    ListView soundList;
    SoundListAdapter soundAdapter;
    List<String> soundNames;

    /**
     * Order type being configured, 1 to 4, taken from the "selectSoundScreenType" argument; it
     * stays 0 when the fragment has no arguments, and 0 matches no case in either switch.
     */
    int screenType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_settings_select_sound, container, false);

        // Must run before the label switch below, or screenType is still 0 and the title is left
        // empty.
        readScreenType();

        String label = "";
        switch (screenType){
            case 1: label = "ТЕКУЩИЕ ЗАКАЗЫ"; break;
            case 2: label = "ПРЕДВАРИТЕЛЬНЫЕ ЗАКАЗЫ"; break;
            case 3: label = "АВТОНАЗНАЧЕНИЕ ЗАКАЗОВ"; break;
            case 4: label = "АВТОПРЕДЛОЖЕНИЕ ЗАКАЗОВ"; break;
        }
        setupSearchBar(view, label, "ПОИСК", new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // soundList is assigned only after setupSearchBar returns, but this callback runs
                // only when the user types later, by which time the list and its adapter exist.
                SoundListAdapter adapter = (SoundListAdapter) soundList.getAdapter();
                adapter.getNameFilter().filter(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        soundList = (ListView) view.findViewById(R.id.listView);
        soundAdapter = new SoundListAdapter(this.getHostActivity());

        soundNames = new ArrayList<>();
        try {
            // Sound names are the asset file names without their extension
            String[] assetFiles = this.getHostActivity().getAssets().list("estsounds");
            for(String f : assetFiles){
                // Drops the last four characters, so "bell.mp3" becomes "bell"; this assumes a dot
                // plus a three-letter extension.
                soundNames.add(f.substring(0, f.length()-4));
            }
        } catch (Exception ex){
        }
        soundAdapter.setItems(soundNames);

        soundList.setAdapter(soundAdapter);
        soundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                saveSelection(position);
            }
        });

        return view;
    }

    /**
     * Method to read screen type.
     */
    private void readScreenType() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            screenType = arguments.getInt("selectSoundScreenType");
        }
    }

    public void saveSelection(int pos){

        SharedPreferences.Editor editor = ESTApp.instance.getPreferences().edit();

        String param = "";
        switch (screenType){
            case 1: param = "sound_current"; break;
            case 2: param = "sound_predv"; break;
            case 3: param = "sound_auto_assignment"; break;
            case 4: param = "sound_auto_offer"; break;
        }

        // Stores the name without its extension, which is the string SoundSettingsFragment later
        // shows for this order type.
        editor.putString(param, soundAdapter.getSoundItem(pos).getName());
        // commit writes synchronously, so the sound manager reload on the next line sees the new
        // value.
        editor.commit();

        getApp().soundManager.reload(getApp());

        getHostActivity().showSettingsTab(0, TransitionType.Back);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new SoundSelectFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public void goBack() {
        getHostActivity().showSettingsTab(0, TransitionType.Back);
    }

    @Override
    public boolean showsBackButton() {
        return true;
    }
}
