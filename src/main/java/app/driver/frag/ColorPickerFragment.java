/*
 * Lets the user pick a car color from a searchable list and then moves the car setup flow on. The
 * arguments supply the car, its info and the color list. The list is sorted by name before it is
 * wrapped in an adapter, and typing in the search bar filters that adapter. A tap stores the color
 * on the car info and opens either the year step, when no year is set yet, or the edit screen.
 * While the soft keyboard is open, the choice waits until the keyboard has closed.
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
import est.auth.Responses.CarColor;
import est.auth.Responses.CarInfo;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.ColorListAdapter;
import est.driver.json.DriverCar;
import est.gui.keyboard.KeyboardListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ColorPickerFragment extends BaseFragment2 {


    /**
     * Created in onCreateView after sorting. The search watcher reads it, which works because text
     * changes only arrive after the view exists.
     */
    ColorListAdapter adapter;
    private DriverCar driverCar;
    private CarInfo carInfo;
    ListView listView;
    /**
     * Starts empty but is replaced by the carColors argument in readArguments.
     */
    ArrayList<CarColor> colors = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_select_color, container, false);

        setupSearchBar(view, "ЦВЕТ", "ПОИСК", new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke, so the list narrows as the user types.
                adapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        listView = view.findViewById(R.id.listView);

        Typeface boldFont = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);


        // Must run before sorting, since it replaces colors with the list from the arguments.
        // Without arguments the list stays empty, and driverCar and carInfo stay null.
        readArguments();


        // Orders colors by name with String.compareTo, which is case-sensitive and compares
        // character codes, so for example Zeta sorts ahead of alpha.
        Collections.sort(colors, new Comparator<CarColor>() {
            @Override
            public int compare(CarColor o1, CarColor o2) {

                return compareByName(o1, o2);
            }

            public int compareByName(CarColor option1, CarColor option2) {
                return option1.getName().compareTo(option2.getName());
            }
        });


        adapter = new ColorListAdapter(getHostActivity(), colors, boldFont);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                if(ESTApp.instance.keyboardManager.isKeyboardVisible()) {
                    // Select only after the keyboard has closed.
                    ESTApp.instance.keyboardManager.addListener(new KeyboardListener() {
                        // Guards against onClosed arriving more than once for this listener, so
                        // the color is applied and the next screen opened a single time.
                        private boolean handled;

                        @Override
                        public void onOpenStart() {

                        }

                        @Override
                        public void onOpenAnimation(int duration) {

                        }

                        @Override
                        public void onCloseStart() {

                        }

                        @Override
                        public void onCloseAnimation(int duration) {

                        }

                        @Override
                        public void onClosed() {
                            if (handled) {
                                return;
                            }
                            handled = true;
                            selectColor(position);
                        }
                    });
                  // The listener is registered first and the keyboard is hidden afterwards, so the
                  // close event cannot happen before anything is listening for it.
                  hideKeyboard();
                } else {
                    selectColor(position);

                }
            }
        });
        return view;

    }

    private void selectColor(int position) {
        // The position comes from the list view, so it indexes the adapter's items and is resolved
        // through the adapter rather than through colors.
        CarColor item = adapter.getItem(position);
        carInfo.setColor(item);




        // With no year yet the flow moves forward to the year step. Once a year exists it goes
        // back to the edit screen carrying the new color.
        if (carInfo.getYear() == null) {
            getHostActivity().showCarYear(driverCar, carInfo, TransitionType.Standard);
        } else {
            getHostActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
        }
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            driverCar = arguments.getParcelable("driverCar");
            carInfo = arguments.getParcelable("carInfo");
            colors = arguments.getParcelableArrayList("carColors");
        }

    }

    @Override
    public BaseFragment2 createInstance() {
        return new ColorPickerFragment();
    }

    @Override
    public void goBack() {
        // Hides the keyboard before leaving and passes carInfo back as it stands, since a color is
        // only set on it by a tap.
        hideKeyboard();
        getHostActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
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
