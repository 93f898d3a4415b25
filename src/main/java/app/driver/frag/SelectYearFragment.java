/*
 * Lets the user pick a car's production year from a searchable list and writes it into carInfo,
 * creating one if none was passed in. The years come from the adapter itself; the arguments carry
 * only driverCar and carInfo. A tap while the keyboard is shown waits for the keyboard to hide
 * before selecting. Once the year is set, a car with no registration number goes on to the
 * documents screen after a country list load, and one that has a number returns to the car form.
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

import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.CarInfo;
import est.auth.Responses.Country;
import est.auth.callbacks.CountriesListCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.YearAdapter;
import est.driver.json.DriverCar;
import est.gui.keyboard.KeyboardListener;

import java.util.ArrayList;

public class SelectYearFragment extends BaseFragment2 {
    ListView listView;
    YearAdapter adapter;

    /**
     * Both come from the arguments; carInfo may be null until a year is chosen.
     */
    private DriverCar driverCar;
    private CarInfo carInfo;

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new SelectYearFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public void goBack() {
        hideKeyboard();
        // Returns to the car form with whatever carInfo holds.
        getHostActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_select_year, container, false);

        // The watcher reads the adapter field, which is assigned below and is set before any text
        // can be typed.
        setupSearchBar(view, "ГОД ВЫПУСКА", "ПОИСК", new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getSearchFilter().filter(s.toString());
            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        final Typeface lightTypeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);

        readArguments();

        // No list is passed in here, unlike the other pickers; the adapter supplies the years
        // itself.
        adapter = new YearAdapter(getHostActivity(), lightTypeface);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // if the keyboard is open, select only after it has been hidden
                if (ESTApp.instance.keyboardManager.isKeyboardShown()) {
                    // Each onKeyboardHidden call delivered to this listener selects the tapped
                    // position.
                    ESTApp.instance.keyboardManager.setListener(new KeyboardListener() {
                        @Override
                        public void onKeyboardShown() {
                        }

                        @Override
                        public void onKeyboardHiding() {

                        }

                        @Override
                        public void onKeyboardHidden() {
                            onYearSelected(position);
                        }

                        @Override
                        public void onHeightChanged(int pos) {

                        }

                        @Override
                        public void onOffsetChanged(int pos) {

                        }
                    });

                    // Hiding the keyboard is what triggers the listener set just above.
                    hideKeyboard();
                } else {
                    onYearSelected(position);
                }
            }
        });

        return view;
    }

    private void onYearSelected(int position) {
        Integer year = adapter.getYear(position);

        // A missing carInfo argument is met with a fresh CarInfo, so the chosen year always has a
        // place to go.
        if (carInfo == null) {
            carInfo = new CarInfo();
        }
        carInfo.setYear(year);

        // A null registration number routes forward to the documents step; any non-null value goes
        // straight back to the car form.
        if (carInfo.getRegnum() == null) {
            ESTApp.instance.auth.loadCountriesList(new CountriesListCallback() {
                @Override
                public void onCountriesLoaded(ArrayList<Country> countries) {
                    // Opens the documents screen for a car, with the loaded countries and the
                    // updated carInfo.
                    getHostActivity().showDriverDocs(countries, DriverDocsFragment.ScreenType.CAR, driverCar, carInfo, null, null, TransitionType.Next);
                }

                @Override
                public void onEmpty() {
                    // If the countries cannot be loaded, the year is still kept and the user
                    // returns to the car form.
                    getHostActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
                }
            });
        } else {
            getHostActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // getParcelable returns null for a missing key, which onYearSelected covers for
            // carInfo.
            driverCar = args.getParcelable("driverCar");
            carInfo = args.getParcelable("carInfo");
        }
    }
}
