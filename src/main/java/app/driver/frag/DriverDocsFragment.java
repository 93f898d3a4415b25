/*
 * Lets the driver pick the country of a car's number plate from the passed list, then keeps that
 * country's plate masks in the CarInfo and returns to the car form. onCreateView reads driverCar,
 * carInfo and countryList and builds a name list in the same order as countries, so a tap maps
 * straight to a country and into onCountrySelected. That method loads all masks, filters them by
 * country and picks a preselected one. Both a successful choice and back open the car form with
 * the same driverCar and carInfo, forward or back.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import est.auth.Responses.CarInfo;
import est.auth.Responses.CarRegnumMask;
import est.auth.Responses.Country;
import est.auth.callbacks.CarRegnumMasksCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.json.DriverCar;

/**
 * The country list of a driver's document; for the car (ScreenType.CAR) the country of the
 * number plate: its plate masks go into the CarInfo and the car form opens to enter the number.
 */
public class DriverDocsFragment extends BaseFragment2 {

    public enum ScreenType {
        CAR(0);

        private final int code;

        ScreenType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Starts as an empty list, so when no list is passed the loop below still runs and the screen
     * shows no rows.
     */
    ArrayList<Country> countries = new ArrayList<>();
    private DriverCar driverCar;
    /**
     * Carries the masks and the chosen mask to the car form; never null once onCreateView has run.
     */
    private CarInfo carInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_driver_docs_countries, container, false);
        setupActionBar(view, "СТРАНА НОМЕРА");

        Bundle args = getArguments();
        if (args != null) {
            driverCar = args.getParcelable("driverCar");
            carInfo = args.getParcelable("carInfo");
            // The first call only checks the key, so the empty default list stays when no list was
            // passed.
            if (args.getParcelableArrayList("countryList") != null) {
                countries = args.getParcelableArrayList("countryList");
            }
        }
        // A new empty CarInfo is made when none was passed, so the masks can be stored and the car
        // form always gets one.
        if (carInfo == null) {
            carInfo = new CarInfo();
        }

        // names keeps the order of countries, so list position i is countries.get(i).
        ArrayList<String> names = new ArrayList<>();
        for (Country country : countries) {
            names.add(country.getCountryName());
        }
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(getHostActivity(), R.layout.item_picker_h11, R.id.tvItemName, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onCountrySelected(countries.get(position));
            }
        });
        return view;
    }

    /**
     * Keeps the country's plate masks, the one of lowest priority first, and opens the car form.
     */
    private void onCountrySelected(final Country country) {
        ESTApp.instance.auth.loadCarRegnumMasks(new CarRegnumMasksCallback() {
            @Override
            public void onCarRegnumMasksLoaded(ArrayList<CarRegnumMask> carRegnumMasks) {
                // Masks whose country id is null never match, so they are skipped.
                ArrayList<CarRegnumMask> masks = new ArrayList<>();
                CarRegnumMask first = null;
                for (CarRegnumMask mask : carRegnumMasks) {
                    if (mask.getCountryId() != null && mask.getCountryId() == country.getCountryId()) {
                        masks.add(mask);
                        // first ends as the matching mask with the lowest priority: priorities 3,
                        // 1, 2 give the mask with 1. A mask with a null priority neither replaces
                        // first nor is replaced, so a first match without priority stays chosen
                        // whatever follows.
                        if (first == null || (mask.getPriority() != null && first.getPriority() != null
                                && mask.getPriority() < first.getPriority())) {
                            first = mask;
                        }
                    }
                }
                // With no mask for this country a toast is shown, the form is not opened and
                // carInfo is left as it was.
                if (first == null) {
                    Toast.makeText(getHostActivity(), "Нет номеров этой страны", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The whole matching list is stored alongside the preselected mask.
                carInfo.setMasks(masks);
                carInfo.setRegnumMask(first);
                getHostActivity().showCarEdit(driverCar, carInfo, TransitionType.Next);
            }

            @Override
            public void onEmpty() {
                // When the mask load yields nothing a toast is shown and this screen stays open.
                Toast.makeText(getHostActivity(), "Не удалось загрузить номера", Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    @Override
    public void goBack() {
        // Back returns to the car form with carInfo as it stands, since masks are only written
        // after a successful choice.
        getHostActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new DriverDocsFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public boolean isSideMenuAvailable() {
        // No side menu while the plate country is being chosen.
        return false;
    }

    @Override
    public boolean isBusy() {
        return true;
    }
}
