/*
 * Shows a searchable list of cities taken from the arguments. On a tap, it sends the chosen city
 * to the auth layer and routes by the organizations that come back. readArguments fills the city
 * list and the two route codes before the adapter is built, so the adapter wraps the passed list.
 * Going back reloads the country list, and onCountriesLoaded then reopens the country picker with
 * the same previous and next codes, which keeps the registration route intact. A failed country
 * load shows a message and opens the main screen instead.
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

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CountriesListCallback;
import est.auth.callbacks.OrganizationsListCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.CityAdapter;

import java.util.ArrayList;

public class SelectCityFragment extends BaseFragment2 implements CountriesListCallback {
    ListView listView;
    CityAdapter adapter;

    /**
     * Starts empty and is replaced by the "cityList" argument when present; the adapter holds this
     * same list object, so it must be settled before onCreateView builds the adapter.
     */
    ArrayList<City> cities = new ArrayList<City>();
    /**
     * Route codes from the arguments, 0 when absent; this fragment never branches on them and only
     * hands them to the country picker when going back.
     */
    private int nextFragmentCode = 0;
    private int prevFragmentCode = 0;

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new SelectCityFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public void goBack() {
        // Back does not leave at once: the country list is fetched first, and the answer arrives
        // in onCountriesLoaded or onEmpty on this fragment.
        ESTApp.instance.auth.loadCountriesList(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_reg_select_city, container, false);
        listView = (ListView) view.findViewById(R.id.listView);

        // Must run before the adapter is created, since it may swap out the cities list the
        // adapter wraps.
        readArguments();

        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        final Typeface lightTypeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);

        adapter = new CityAdapter(getHostActivity(), cities, lightTypeface);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // load the organizations of the chosen city
                ESTApp.instance.auth.updateCity(adapter.getCity(position), new OrganizationsListCallback() {
                    @Override
                    public void onOrganizationsLoaded(ArrayList<Organization> organizations) {
                        hideKeyboard();
                        resetState();

                        // Exactly one organization is picked automatically and the main screen
                        // opens; zero or several go to the organization list, so an empty result
                        // also lands there.
                        if (organizations.size() == 1) {
                            selectOrganization(organizations.get(0));
                            getHostActivity().showMainScreen(TransitionType.Standard);
                        } else {
                            getHostActivity().showOrganizations(organizations, false, true, TransitionType.Standard);
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        // Clears the keyboard and state the same way as the success path, then
                        // reports the error and falls back to the main screen.
                        hideKeyboard();
                        resetState();
                        showApiError(error);
                        getHostActivity().showMainScreen(TransitionType.Standard);
                    }

                    @Override
                    public void onStart() {
                        // This switches to the main screen as soon as the request reports its
                        // start, before either result callback runs.
                        hideKeyboard();
                        resetState();
                        getHostActivity().showMainScreen(TransitionType.Standard);
                    }
                });
            }
        });

        setupSearchBar(view, "ВЫБЕРИТЕ ГОРОД", "Поиск", new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is read back from the list view and filtered on every text change,
                // including when the field is cleared.
                CityAdapter adapter = (CityAdapter) listView.getAdapter();
                adapter.getSearchFilter().filter(s.toString());
            }
        });

        return view;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // getInt yields 0 for a missing key, matching the field defaults.
            nextFragmentCode = args.getInt("nextFragmentCode");
            prevFragmentCode = args.getInt("prevFragmentCode");

            ArrayList<City> tempCities = args.getParcelableArrayList("cityList");
            // A missing list keeps the empty default, so cities is never null.
            if (tempCities != null) {
                cities = tempCities;
            }
        }
    }

    @Override
    public void onCountriesLoaded(ArrayList<Country> countries) {
        hideKeyboard();
        // Passing the stored codes back lets the country picker continue the same route forward
        // again.
        getHostActivity().showCountryPicker(countries, prevFragmentCode, nextFragmentCode, TransitionType.Previous);
    }

    @Override
    public void onEmpty() {
        // With no countries to show, the user is sent to the main screen after a short message.
        Toast.makeText(getHostActivity(), "Ошибка получения стран", Toast.LENGTH_SHORT).show();
        getHostActivity().showMainScreen(TransitionType.Previous);
    }
}
