/*
 * Lets the user pick a car model line from a searchable, name-sorted list while editing a car. It
 * then either returns to the car form or moves on to choosing a model. driverCar and carInfo come
 * in through the arguments and are handed on at every exit, so edits made to carInfo here travel
 * with the navigation. A tap made while the keyboard is shown waits until the keyboard has hidden,
 * and a changed line triggers a model load filtered to that line.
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
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarModel;
import est.auth.Responses.CarModelLine;
import est.auth.callbacks.CarModelsCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.ModelLineAdapter;
import est.driver.json.DriverCar;
import est.gui.keyboard.KeyboardListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectModelLineFragment extends BaseFragment2 {
    ListView listView;
    ModelLineAdapter adapter;

    /**
     * Overwritten by the "carModelLines" argument and sorted by name in place before the adapter
     * receives it.
     */
    ArrayList<CarModelLine> modelLines = new ArrayList<CarModelLine>();

    /**
     * Both come from the arguments and are passed on to the car form or model screen; carInfo is
     * also edited in place when a line is chosen.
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
        return new SelectModelLineFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public void goBack() {
        hideKeyboard();
        // Returns to the car form with carInfo as it currently stands.
        getHostActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_select_modelline, container, false);

        // The watcher reads the adapter field, which is assigned further down; typing cannot start
        // before onCreateView returns, so the field is set by then.
        setupSearchBar(view, "МОДЕЛЬ", "ПОИСК", new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getSearchFilter().filter(s.toString());
            }
        });

        listView = (ListView) view.findViewById(R.id.listView);

        Typeface lightTypeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);

        // Must run before sorting and before the adapter is built, because it supplies modelLines.
        readArguments();

        // Sorts the list in place by getName, so list positions, and the positions the click
        // handler receives, follow name order.
        Collections.sort(modelLines, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareByName((CarModelLine) arg0, (CarModelLine)arg1);
            }

            public int compareByName(CarModelLine a, CarModelLine b) {
                return a.getName().compareTo(b.getName());
            }
        });
        adapter = new ModelLineAdapter(getHostActivity(), modelLines, lightTypeface);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // if the keyboard is open, select only after it has been hidden
                if (ESTApp.instance.keyboardManager.isKeyboardShown()) {
                    ESTApp.instance.keyboardManager.setListener(new KeyboardListener() {
                        // Lets this listener act on only the first onKeyboardHidden it receives,
                        // so one tap selects once.
                        private boolean handled;

                        @Override
                        public void onKeyboardShown() {
                        }

                        @Override
                        public void onKeyboardHiding() {

                        }

                        @Override
                        public void onKeyboardHidden() {
                            if (handled) {
                                return;
                            }
                            handled = true;
                            onModelLineSelected(position);
                        }

                        @Override
                        public void onHeightChanged(int pos) {

                        }

                        @Override
                        public void onOffsetChanged(int pos) {

                        }
                    });

                    // Hiding the keyboard is what later fires onKeyboardHidden; the listener is
                    // set first so that event reaches it.
                    hideKeyboard();
                } else {
                    onModelLineSelected(position);
                }
            }
        });

        return view;
    }

    /**
     * Stores the tapped line; a line other than the current one clears the model, so a model from
     * another line never stays paired with it.
     */
    private void onModelLineSelected(int position) {
        CarModelLine modelLine = adapter.getModelLine(position);
        // The same line (by id) counts as unchanged, and that path goes straight back to the car
        // form with the model kept.
        final boolean lineChanged = carInfo.getModelLine() == null
                || !modelLine.getModelLineId().equals(carInfo.getModelLine().getModelLineId());
        // Stored before the model load so the callback below filters by the new line id.
        carInfo.setModelLine(modelLine);
        if (lineChanged)
            carInfo.setModel((CarModel) null);

        if (lineChanged) {
            // Loads models and keeps only those whose line id matches the stored line.
            ESTApp.instance.auth.loadCarModels(new CarModelsCallback() {
                @Override
                public void onCarModelsLoaded(ArrayList<CarModel> carModels) {
                    final ArrayList<CarModel> filteredCarModels = new ArrayList<CarModel>();
                    for (CarModel m : carModels) {
                        // Reads the line from carInfo when the answer arrives, so it uses whatever
                        // line is stored at that moment.
                        if (m.getModelLineId().equals(carInfo.getModelLine().getModelLineId())) {
                            filteredCarModels.add(m);
                        }
                    }

                    // With no matching models the user stays here after a message, while carInfo
                    // already holds the new line and no model.
                    if (filteredCarModels.size() > 0) {
                        getHostActivity().showCarModels(filteredCarModels, driverCar, carInfo, TransitionType.Standard);
                    } else {
                        Toast.makeText(getHostActivity(), "no models for this modelLines", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onEmpty() {
                    // A failed load also leaves carInfo with the new line and no model, and stays
                    // on this screen.
                    Toast.makeText(getHostActivity(), "onGetCarModelListFailure", Toast.LENGTH_SHORT).show();
                }
            }, true);
        } else {
            // An unchanged line skips the model screen and keeps the model.
            getHostActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // getParcelable returns null for a missing key, so each field here is null when its
            // argument is absent.
            driverCar = args.getParcelable("driverCar");
            carInfo = args.getParcelable("carInfo");
            modelLines = args.getParcelableArrayList("carModelLines");
        }
    }
}
