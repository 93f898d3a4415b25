/*
 * Lists the user's additional services, filters them through a search bar and toggles their
 * selection on tap. The list comes from the user's services and is passed to AddServiceAdapter. On
 * goBack any changed selection is sent as a ServicesRequest, then the car edit screen opens with
 * the car and car info taken from the arguments. A keyboard listener is added on the first tap on
 * empty list space and removed in onDestroyView.
 */
package app.driver.frag;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.CarInfo;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.RequestCallback;
import est.driver.common.TransitionType;
import est.driver.items.AddServiceAdapter;
import est.driver.json.ApiResponse;
import est.driver.json.DriverCar;
import est.driver.json.ServicesRequest;
import est.driver.model.AddService;
import est.gui.controls.ClickableEmptySpaceListView;
import est.gui.keyboard.KeyboardListener;

import java.util.ArrayList;

public class ServicesFragment extends BaseFragment2 {

    ClickableEmptySpaceListView listView;
    AddServiceAdapter adapter;
    ArrayList<AddService> services = new ArrayList<>();
    boolean changed = false;
    /**
     * Set by any item tap, even one that toggles a service back to its earlier state; saveServices
     * sends nothing while it is false.
     */
    private boolean selectionChanged = false;
    private boolean isLoaded = false;
    private DriverCar car;
    private CarInfo carInfo;
    private KeyboardListener keyboardListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_select_add_services, container, false);

        // Each change of the search text is passed to the adapter's service filter.
        setupSearchBar(view, "ДОПОЛНИТЕЛЬНЫЕ УСЛУГИ", "ПОИСК", new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getServiceFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        listView = (ClickableEmptySpaceListView) view.findViewById(R.id.listView);

        Typeface typeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);

        // Both calls must run before the adapter is built, since the adapter receives the services
        // list that loadServices assigns.
        readArguments();
        loadServices();

        adapter = new AddServiceAdapter(getHostActivity(), services, typeface);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddService service = adapter.getService(position);
                // Any positive value counts as selected, so 1 or 2 becomes 0 and 0 becomes 1.
                service.selected = service.selected > 0 ? 0 : 1;
                adapter.notifyDataSetChanged();

                selectionChanged = true;
            }
        });

        listView.setOnNoItemClickListener(new ClickableEmptySpaceListView.EmptySpaceClickListener() {
            @Override
            public void onEmptySpaceClick() {

                // The listener is created and registered only once, on the first empty-space tap;
                // hiding the keyboard later clears the current focus.
                if (keyboardListener == null) {
                    keyboardListener = new KeyboardListener() {
                    @Override
                    public void onKeyboardShown() {

                    }

                    @Override
                    public void onKeyboardHidden() {
                        clearCurrentFocus();
                    }

                    @Override
                    public void onKeyboardHeightChanged(int height) {

                    }

                    @Override
                    public void onKeyboardFocusChanged() {

                    }

                    @Override
                    public void onKeyboardStateChanged(int visibility) {

                    }
                    };
                    ESTApp.instance.keyboardManager.addListener(keyboardListener);
                }

                hideKeyboard();
            }
        });

        // Reloads the adapter after creation and again on every resume.
        adapter.reload();

        return view;
    }

    private void readArguments() {
        car = null;
        carInfo = null;

        // Missing arguments leave car and carInfo null, which goBack then passes on to the car
        // edit screen.
        Bundle b = getArguments();
        if(b != null) {
            car = b.getParcelable("driverCar");
            carInfo = b.getParcelable("carInfo");
        }
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public void handleMessage(Message message) {
    }

    @Override
    public void onResume() {
        super.onResume();

        adapter.reload();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the listener so the keyboard manager no longer calls into this fragment once
        // its views are gone.
        if (keyboardListener != null) {
            ESTApp.instance.keyboardManager.removeListener(keyboardListener);
            keyboardListener = null;
        }
        super.onDestroyView();
    }

    private void loadServices() {

        services = getUser().services.getServices();

    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new ServicesFragment();
    }

    @Override
    public void goBack() {
        // The save runs before navigation, and the car edit screen opens whether or not a request
        // was sent.
        hideKeyboard();
        saveServices();
        getHostActivity().showCarEdit(car, carInfo, TransitionType.Back);
    }

    void saveServices() {

        if(!selectionChanged) {
            return;
        }

        // The request is built from the same user services call that loadServices read, so the
        // toggled flags are what gets sent.
        ServicesRequest request = new ServicesRequest(getUser().services.getServices());
        // Both callbacks are empty, so the outcome of the save does not change where goBack
        // navigates.
        sendRequest(request, new RequestCallback() {

            @Override
            public void onResponse(ApiResponse response) {
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
