/*
 * Shows a searchable list of countries and, on a tap, loads that country's cities and opens the
 * city selection screen. onCreateView takes the list from the arguments or asks the sign-in client
 * for it, and setCountries fills the list view either way. The fragment is its own CitiesCallback,
 * so onCitiesLoaded and onEmpty answer the city load that a tap starts. The search field filters
 * through the adapter, which exists only once setCountries has run.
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

import java.util.ArrayList;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.callbacks.CitiesCallback;
import est.auth.callbacks.CountriesListCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.CountryAdapter;

/**
 * Country list shown after sign-in when the city could not be found ("countryList", which may be
 * null: then the list is loaded). A country opens its cities; "previousScreen" is handed on as the
 * city screen's return code.
 */
public class CountryListFragment extends BaseFragment2 implements CitiesCallback {

    /** What the chosen country is for. */
    public enum Mode { REGISTRATION, CAR }

    /**
     * The list view and adapter are set up in onCreateView and setCountries; the adapter stays
     * null until a country list has arrived.
     */
    private ListView listView;
    private CountryAdapter adapter;
    private ArrayList<Country> countries;
    /**
     * Read from the arguments and passed unchanged to the city screen; Bundle.getInt gives 0 when
     * the key is absent.
     */
    private int previousScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_reg_select_country, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        Bundle args = getArguments();
        if (args != null) {
            countries = args.getParcelableArrayList("countryList");
            previousScreen = args.getInt("previousScreen");
        }
        // A list passed in is shown at once; otherwise the view stays empty until the load
        // answers, and stays empty with a toast when onEmpty is called.
        if (countries != null)
            setCountries(countries);
        else
            ESTApp.instance.auth.loadCountriesList(new CountriesListCallback() {
                @Override
                public void onCountriesLoaded(ArrayList<Country> result) {
                    setCountries(result);
                }

                @Override
                public void onEmpty() {
                    Toast.makeText(getContext(), R.string.h10_countries_error, Toast.LENGTH_SHORT).show();
                }
            });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // The country is taken from the adapter, the same source the rows are drawn from,
                // and this fragment receives the cities.
                ESTApp.instance.auth.loadCities(adapter.getCountry(position).getId(), CountryListFragment.this);
            }
        });
        setupSearchBar(view, "ВЫБЕРИТЕ СТРАНУ", "Поиск", new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the country list has arrived does nothing, since there is no
                // adapter to filter yet.
                if (adapter != null)
                    adapter.getSearchFilter().filter(s.toString());
            }
        });
        return view;
    }

    /**
     * Builds a new CountryAdapter with the light and regular typefaces from the host's media
     * helper; each call replaces the adapter the list shows.
     */
    private void setCountries(ArrayList<Country> list) {
        countries = list;
        Typeface light = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        Typeface regular = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        adapter = new CountryAdapter(getHostActivity(), list, light, regular, false);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCitiesLoaded(ArrayList<City> cities) {
        // Closes the keyboard the search field may have opened before the city screen replaces
        // this one.
        hideKeyboard();
        getHostActivity().showCitySelect(cities, previousScreen, 0, TransitionType.Next);
    }

    @Override
    public void onEmpty() {
        // Called when the city load yields nothing: a toast, and the country list stays so another
        // country can be tried.
        Toast.makeText(getContext(), R.string.h10_cities_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new CountryListFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        // This screen has no tab form, so the host gets null.
        return null;
    }
}
