package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import est.auth.AuthClient;
import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CountriesCallback;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

/**
 * The first screen (ESTActivity.showMainScreen, and the default back target). It only routes: a
 * signed-in driver goes home (a session kept from the last run first has the sign-in client load
 * its person, city and organisations again, as after a sign-in, and the organisation saved for the
 * driver is selected), saved profiles open the PIN pager, otherwise the intro screen that starts
 * sign-in. Back here is the double-press exit.
 */
public class MainFragment extends BaseFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_main, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        route();
    }

    void route() {
        ESTActivity activity = getHostActivity();
        AuthClient auth = ESTApp.instance.auth;
        if (activity == null || auth == null)
            return;
        if (auth.isLoggedIn()) {
            if (auth.getUserStatus() == 0)
                auth.loadCountries(new CountriesCallback() {
                    @Override
                    public void onOrganizationsLoaded(ArrayList<Organization> organizations) {
                        // the organisation saved for the driver is the current one again
                        Long saved = ESTApp.instance.getOrganizationId(auth.getUserId());
                        for (Organization organization : organizations)
                            if (saved != null && organization.getId() == saved.longValue())
                                ESTApp.instance.selectOrganization(organization);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCountriesLoaded(ArrayList<Country> countries) {
                    }

                    @Override
                    public void onError(APIError error) {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            activity.showHomeScreen(TransitionType.NoAnimation);
        }
        else if (auth.getProfiles() != null && auth.getProfiles().size() > 0)
            activity.showCurrentProfile(TransitionType.NoAnimation);
        else
            activity.showRocket(TransitionType.NoAnimation);
    }

    @Override
    public boolean onBackPressed() {
        getHostActivity().handleExit();
        return true;
    }

    /** The screen the others leave for while the server tells where to go: by order state and driver state. */
    @Override
    public int getMessageMask() {
        return 3;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new MainFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
