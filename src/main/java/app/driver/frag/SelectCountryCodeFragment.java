/*
 * Shows a searchable country list for choosing a phone code and returns the choice to the screen
 * that opened it. readArguments sets the list and a screen code, along with the profile, settings
 * flag and phone digits that only one return target uses. onCountrySelected maps the screen code
 * to a host-activity call. A tap passes the tapped country, while going back passes null, so the
 * target screen receives null when nothing was chosen.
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

import est.auth.Inner.model.UserProfile;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.Country;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.CountryAdapter;

import java.util.ArrayList;

public class SelectCountryCodeFragment extends BaseFragment2 {
    ListView listView;
    CountryAdapter adapter;

    /**
     * Replaced by the "countryList" argument when present; the adapter wraps whichever list this
     * holds at creation.
     */
    ArrayList<Country> countries = new ArrayList<Country>();
    /**
     * Picks the return screen in onCountrySelected; 0 or any value other than 3, 4 and 5 makes a
     * choice do nothing.
     */
    private int fragmentCode = 0;
    private UserProfile userProfile = null;
    /**
     * Three states: null when the caller did not set "hasWentFromSettingsFlag", otherwise the
     * boolean stored under "wentFromSettings".
     */
    private Boolean wentFromSettings = null;
    /**
     * Phone digits without the country code, forwarded only when returning to the email login
     * screen under code 5.
     */
    private String phoneWithoutCode = null;

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new SelectCountryCodeFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public void goBack() {
        // Going back is the same call as a choice, with a null country.
        hideKeyboard();
        onCountrySelected(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_reg_select_country_code, container, false);
        listView = (ListView) view.findViewById(R.id.listView);

        readArguments();

        final Typeface medTypeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        final Typeface lightTypeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);

        // Passes true where the country picker passes false for the last adapter argument.
        adapter = new CountryAdapter(getHostActivity(), countries, lightTypeface, medTypeface, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The keyboard is hidden before navigating so it does not stay open over the next
                // screen.
                hideKeyboard();
                onCountrySelected(adapter.getCountry(position));
            }
        });

        setupSearchBar(view, "ТЕЛЕФОННЫЕ КОДЫ СТРАН", "Поиск", new TextWatcher() {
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
            ArrayList<Country> tempCountries = args.getParcelableArrayList("countryList");
            if (tempCountries != null) {
                countries = tempCountries;
            }

            fragmentCode = args.getInt("fragmentCode");
            userProfile = args.getParcelable("userProfile");
            // Example: flag true and wentFromSettings false gives Boolean.FALSE; flag missing
            // gives null even if "wentFromSettings" is present.
            wentFromSettings = (args.getBoolean("hasWentFromSettingsFlag", false)) ? Boolean.valueOf(args.getBoolean("wentFromSettings", false)) : null;
            phoneWithoutCode = args.getString("phoneWithoutCode", null);
        }
    }

    // returns to the screen given by fragmentCode; country is null when going back without a choice
    private void onCountrySelected(Country country) {
        // There is no default branch, so an unknown code leaves the user on this screen for both
        // taps and back.
        switch (fragmentCode) {
            case 3:
                getHostActivity().showPhoneFromCountry(country, TransitionType.Back);
                break;
            case 4:
                getHostActivity().showConfirmPhone(country, null, TransitionType.Back);
                break;
            case 5:
                // Only this target receives the profile, settings flag and phone digits; codes 3
                // and 4 pass the country alone.
                getHostActivity().showLoginEmail(userProfile, wentFromSettings, true, phoneWithoutCode, country, TransitionType.Back);
                break;
        }

    }
}
