/*
 * Shows the brand list passed in the arguments as a filterable list and, when the driver taps a
 * brand, stores it in the CarInfo. If the brand changed, the earlier model line and model are
 * cleared. It then asks the auth service for all model lines, keeps those of that brand and opens
 * the model line screen. The DriverCar and CarInfo from the arguments are carried through to the
 * next screen or back to the form. readArguments must run before the adapter is built, because the
 * list names come from the brands it reads.
 */
package app.driver.frag;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import est.auth.Responses.CarBrand;
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarModelLine;
import est.auth.callbacks.CarModelLinesCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.json.DriverCar;

/**
 * Lists car brands for the car being added or edited. The chosen brand goes into the CarInfo
 * from the arguments, and the model lines of that brand are shown next.
 */
public class CarBrandFragment extends BaseFragment2 {

    ListView listView;
    ArrayAdapter<String> adapter;
    /**
     * Starts empty, so the list shows no rows when the arguments carry no "carBrands".
     */
    ArrayList<CarBrand> brands = new ArrayList<>();

    private DriverCar driverCar;
    private CarInfo carInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_select_brand, container, false);

        // The watcher reads the adapter field only when the text changes, so the adapter is
        // already assigned by the time it fires.
        setupSearchBar(view, "МАРКА", "ПОИСК", new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s.toString());
            }
        });

        readArguments();

        // The adapter holds plain names, not CarBrand objects, so a tapped row is mapped back to
        // its brand by name in onBrandSelected.
        ArrayList<String> names = new ArrayList<>();
        for (CarBrand brand : brands) {
            names.add(brand.getName());
        }
        adapter = new ArrayAdapter<>(getHostActivity(), R.layout.item_picker_h11, R.id.tvItemName, names);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                hideKeyboard();
                // The name comes from the adapter rather than by indexing the brand list, because
                // after filtering the positions shift: with the filter "Fo", row 0 may be the
                // third brand.
                onBrandSelected(adapter.getItem(position));
            }
        });
        return view;
    }

    /**
     * A brand other than the current one clears line and model, then the brand's lines load.
     */
    private void onBrandSelected(String name) {
        CarBrand brand = null;
        // The loop does not stop at the first match, so if two brands share a name the last one in
        // the list is chosen.
        for (CarBrand b : brands) {
            if (b.getName().equals(name)) {
                brand = b;
            }
        }
        if (carInfo == null) {
            carInfo = new CarInfo();
        }
        // The line and model are kept only when the same brand id is picked again: with brand 5
        // stored, picking 7 clears both, and picking 5 keeps them.
        if (carInfo.getBrand() == null || !carInfo.getBrand().getId().equals(brand.getId())) {
            carInfo.setModelLine(null);
            carInfo.setModel(null);
        }
        carInfo.setBrand(brand);
        // Copied into a final local so the callback can compare each line against this brand.
        final Long brandId = brand.getId();
        ESTApp.instance.auth.loadCarModelLines(new CarModelLinesCallback() {
            @Override
            public void onCarModelLinesLoaded(ArrayList<CarModelLine> carModelLines) {
                ArrayList<CarModelLine> lines = new ArrayList<>();
                // The callback receives lines of every brand, and only those whose brand id equals
                // the chosen one are passed on.
                for (CarModelLine line : carModelLines) {
                    if (brandId.equals(line.getBrandId())) {
                        lines.add(line);
                    }
                }
                if (lines.size() > 0) {
                    getHostActivity().showCarModelLines(lines, driverCar, carInfo, TransitionType.Standard);
                } else {
                    Toast.makeText(getHostActivity(), "Нет моделей этой марки", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEmpty() {
                Toast.makeText(getHostActivity(), "Не удалось загрузить модели", Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Without arguments, every field keeps its default, and the brand list stays empty.
        if (args != null) {
            driverCar = args.getParcelable("driverCar");
            carInfo = args.getParcelable("carInfo");
            if (args.getParcelableArrayList("carBrands") != null) {
                brands = args.getParcelableArrayList("carBrands");
            }
        }
    }

    @Override
    public void goBack() {
        hideKeyboard();
        // A car already on the server returns to its form, a new one to the cars tab.
        if (driverCar != null && driverCar.getId() != 0) {
            // carInfo is handed back so the brand just chosen shows on the form.
            getHostActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
        } else {
            getHostActivity().showDriverCardsScreen(1, TransitionType.Back);
        }
    }

    @Override
    public BaseFragment2 createInstance() {
        return new CarBrandFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public boolean isBusy() {
        return true;
    }
}
