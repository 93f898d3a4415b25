/*
 * Shows a searchable country list and, on a tap, asks the auth layer for that country's cities.
 * The answer comes back to this fragment through onCitiesLoaded or onEmpty. A loaded list opens
 * the city picker and carries the previous and next codes read from the arguments, so the city
 * screen can route back here. Going back uses the previous code to choose between the settings tab
 * and two driver-cards views, and otherwise only closes the side menu if it is open.
 */
package app.driver.frag;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.callbacks.CitiesCallback;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.CountryAdapter;

import java.util.ArrayList;

public class SelectCountryFragment extends BaseFragment2 implements CitiesCallback {
    ListView listView;
    CountryAdapter adapter;

    /**
     * Replaced by "countryList" when the arguments carry it; the adapter wraps this list, so
     * readArguments runs first.
     */
    ArrayList<Country> countries = new ArrayList<Country>();
    /**
     * Read from the arguments, 0 if absent; prevFragmentCode picks the back destination, and both
     * codes are forwarded unchanged to the city picker.
     */
    private int prevFragmentCode = 0;
    private int nextFragmentCode = 0;

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new SelectCountryFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public void goBack() {
        // Codes 2, 3 and 4 each map to one screen. Any other code, including 0, stays here and
        // only closes an open side menu, and the activity null check guards just that last branch.
        ESTActivity activity = getHostActivity();
        if (prevFragmentCode == 2) {
            getHostActivity().showSettingsTab(2, TransitionType.Previous);
        } else if (prevFragmentCode == 3) {
            getHostActivity().showDriverCardsScreen(0, TransitionType.Previous);
        } else if (prevFragmentCode == 4) {
            getHostActivity().showDriverCardsScreen(1, TransitionType.Previous);
        } else if (activity != null) {
            if (ESTApp.instance.sideMenu.opened) {
                ESTApp.instance.sideMenu.close(50);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_reg_select_country, container, false);
        listView = (ListView) view.findViewById(R.id.listView);

        readArguments();

        final Typeface medTypeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        final Typeface lightTypeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);

        // Passes false where the phone-code picker passes true for the last adapter argument.
        adapter = new CountryAdapter(getHostActivity(), countries, lightTypeface, medTypeface, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // Only the country id is sent; nothing navigates here, and the next step waits for
                // onCitiesLoaded or onEmpty.
                ESTApp.instance.auth.loadCities(adapter.getCountry(position).getId(), SelectCountryFragment.this);
            }
        });

        setupSearchBar(view, "ВЫБЕРИТЕ СТРАНУ", "Поиск", new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CountryAdapter adapter = (CountryAdapter) listView.getAdapter();
                adapter.getSearchFilter().filter(s.toString());
            }
        });

        return view;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 for a missing key, matching the field defaults.
            nextFragmentCode = args.getInt("nextFragmentCode");
            prevFragmentCode = args.getInt("prevFragmentCode");

            ArrayList<Country> tempCountries = args.getParcelableArrayList("countryList");
            if (tempCountries != null) {
                countries = tempCountries;
            }
        }
    }

    @Override
    public void onCitiesLoaded(ArrayList<City> cities) {
        hideKeyboard();
        // The city screen gets both route codes as received, so it can come back here through the
        // country list.
        getHostActivity().showCitySelect(cities, prevFragmentCode, nextFragmentCode, TransitionType.Next);
    }

    @Override
    public void onEmpty() {
        // On failure no navigation happens; the user stays on this list and can tap again.
        Toast.makeText(getContext(), "Ошибка получения списка городов. Проверьте соединение с интернетом.", Toast.LENGTH_SHORT).show();
    }
}
