/*
 * Shows a searchable list of navigation addresses passed in by the caller and opens an external
 * navigation app on the one tapped. Arguments supply both the addresses and a previousScreen code;
 * the code decides where goBack returns to. Typing in the search bar filters the adapter. Tapping
 * empty list space hides the keyboard and clears focus once it closes. The adapter is reloaded
 * both when the view is created and on every resume.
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
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.NavigationAddressAdapter;
import est.driver.utils.externalNavigation.ExternalNavigator;
import est.driver.utils.externalNavigation.NavigationAddress;
import est.gui.keyboard.KeyboardListener;
import est.gui.controls.ClickableEmptySpaceListView;

import java.util.ArrayList;

public class ExternalNavigationPointFragment extends BaseFragment2 {

    ClickableEmptySpaceListView listView;
    NavigationAddressAdapter adapter;

    /**
     * Starts empty and is replaced by readArguments when the arguments carry a list; with no
     * arguments the screen simply shows nothing.
     */
    ArrayList<NavigationAddress> addresses = new ArrayList<>();
    int previousScreen = 0;

    boolean pending = false;

    private boolean initialized = false;
    private boolean visible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_select_point_for_external_navigation, container, false);

        setupSearchBar(v, "ВЫБОР АДРЕСА", "ПОИСК",  new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on each keystroke with the full current text, so deleting characters
                // widens the results again.
                adapter.getAddressFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView = (ClickableEmptySpaceListView) v.findViewById(R.id.listView);

        Typeface blackFont = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        // Must run before the adapter is built: readArguments swaps in a new list object, so an
        // adapter created earlier would keep the old empty list.
        readArguments();

        adapter = new NavigationAddressAdapter(getHostActivity(), addresses, blackFont);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                hideKeyboard();

                NavigationAddress address = adapter.getAddress(position);

                ArrayList<ExternalNavigator> all = ESTApp.instance.navigators.getAll();
                ExternalNavigator navigator = ESTApp.instance.navigators.getSelected();
                // none chosen in the settings: any navigation app (the list's last, a geo link)
                (navigator != null ? navigator : all.get(all.size() - 1)).navigateTo(address.getLatitude().doubleValue(), address.getLongitude().doubleValue());

            }
        });

        listView.setOnNoItemClickListener(new ClickableEmptySpaceListView.EmptySpaceClickListener() {
            @Override
            public void onEmptySpaceClick() {

                // The listener is registered before hideKeyboard, so it is already in place to
                // clear focus when the keyboard finishes closing.
                ESTApp.instance.keyboardManager.setListener(new KeyboardListener() {
                    @Override
                    public void onShowStarted() {

                    }

                    @Override
                    public void onShown(int keyboardHeight) {

                    }

                    @Override
                    public void onHideStarted() {

                    }

                    @Override
                    public void onHidden(int keyboardHeight) {

                    }

                    @Override
                    public void onClosed() {
                        clearCurrentFocus();
                    }
                });

                hideKeyboard();
            }
        });

        adapter.reload();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.reload();
    }

    private void readArguments() {

        Bundle args = getArguments();
        if (args != null) {
            // A missing key reads as 0, which makes goBack return to the main screen.
            previousScreen = args.getInt("previousScreen");
            ArrayList<NavigationAddress> addressesTemp = args.getParcelableArrayList("addresses");
            if (addressesTemp != null)
                addresses = addressesTemp;
        }
    }

    @Override
    public BaseFragment2 createInstance() {
        return new ExternalNavigationPointFragment();
    }

    @Override
    public void goBack() {

        hideKeyboard();

        // 0 returns to the main screen, 1 and 2 both return to settings tab 1, and 3 returns to
        // the map; any other value only hides the keyboard.
        switch (previousScreen) {
            case 0:
                getHostActivity().showMainScreen(TransitionType.Back);
                break;
            case 1:
                getHostActivity().showSettingsTab(1, TransitionType.Back);
                break;
            case 2:
                getHostActivity().showSettingsTab(1, TransitionType.Back);
                break;
            case 3:
                getHostActivity().showMap(null, TransitionType.Back);
                break;
        }

    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

}
