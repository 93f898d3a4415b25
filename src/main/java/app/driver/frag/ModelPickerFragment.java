/*
 * Lets the user pick a car model from a searchable, name-sorted list and moves the car setup flow
 * on. It follows the same steps as the color picker. The arguments supply the car, its info and
 * the models, typing filters the adapter, and a tap waits for the soft keyboard to close before it
 * is handled. Choosing a model stores it on the car info. If no color is set yet, it then fetches
 * the color list and opens the color step; otherwise it returns to the edit screen.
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
import est.auth.Responses.CarColor;
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarModel;
import est.auth.callbacks.CarColorsCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.ModelListAdapter;
import est.driver.json.DriverCar;
import est.gui.keyboard.KeyboardListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ModelPickerFragment extends BaseFragment2 {


    /**
     * Built after sorting in onCreateView. The search watcher only fires when the user types, so
     * by then this is set.
     */
    ModelListAdapter adapter;
    private DriverCar driverCar;
    private CarInfo carInfo;
    ListView listView;
    /**
     * Replaced by the carModels argument in readArguments.
     */
    ArrayList<CarModel> models = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_select_model, container, false);

        setupSearchBar(view, "МОДИФИКАЦИЯ", "ПОИСК", new TextWatcher() {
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
        // Must come before sorting, since it swaps in the list from the arguments. With no
        // arguments, models stays empty and driverCar and carInfo stay null.
        readArguments();


        // Case-sensitive order by character code, so for example Zeta sorts ahead of alpha.
        Collections.sort(models, new Comparator<CarModel>() {
            @Override
            public int compare(CarModel o1, CarModel o2) {

                return compareByName(o1, o2);
            }

            public int compareByName(CarModel option1, CarModel option2) {
                return option1.getName().compareTo(option2.getName());
            }
        });
        adapter = new ModelListAdapter(getHostActivity(), models, boldFont);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                if(ESTApp.instance.keyboardManager.isKeyboardVisible()) {
                    // Select only after the keyboard has closed.
                    ESTApp.instance.keyboardManager.addListener(new KeyboardListener() {
                        // Guards against onClosed arriving more than once for this listener, so
                        // the model is applied and the next step started a single time.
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
                            selectModel(position);
                        }
                    });
                    // The listener is registered before the keyboard is hidden, so the close event
                    // cannot happen before anything is listening for it.
                    hideKeyboard();
                } else {
                    selectModel(position);

                }

            }
        });
        return view;

    }

    private void selectModel(int position) {
        // The clicked position indexes the adapter's items, so it is looked up through the adapter
        // rather than in models.
        CarModel item = adapter.getItem(position);
        carInfo.setModel(item);



        // A car with no color yet goes on to the color step, which needs the color list from the
        // server. A car that already has a color goes straight back to the edit screen.
        if (carInfo.getColor() == null) {


            ESTApp.instance.auth.loadCarColors(new CarColorsCallback() {
                @Override
                public void onCarColorsLoaded(ArrayList<CarColor> models) {
                    // A null or empty list does not open the color picker, since there would be
                    // nothing to choose. A toast is shown instead and the user stays here.
                    if (models != null && models.size() > 0) {
                        getHostActivity().showCarColors(models, driverCar, carInfo, TransitionType.Standard);
                    } else {
                        Toast.makeText(getHostActivity(), "have no colors", Toast.LENGTH_SHORT).show();
                    }
                }

                // This path also only shows a toast and leaves the user on this screen.
                @Override
                public void onEmpty() {
                    Toast.makeText(getHostActivity(), "onGetCarColorListFailure", Toast.LENGTH_SHORT).show();

                }
            }, true);
        } else {
            getHostActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
        }
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            driverCar = arguments.getParcelable("driverCar");
            carInfo = arguments.getParcelable("carInfo");
            models = arguments.getParcelableArrayList("carModels");
        }

    }

    @Override
    public BaseFragment2 createInstance() {
        return new ModelPickerFragment();
    }

    @Override
    public void goBack() {
        // Hides the keyboard before leaving and passes carInfo back as it stands, since a model is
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
