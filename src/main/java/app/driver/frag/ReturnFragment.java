/*
 * Reads the "back" int once in onCreate and calls goBack on every resume, so the fragment
 * navigates away as soon as it is shown. The inflated f_main layout is all that is visible in
 * between. As a TransientFragment, it is replaced by its return fragment after a restore.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import est.driver.ESTActivity;
import est.driver.R;
import est.driver.common.TransitionType;

/**
 * Passes through to the screen named by the "back" argument (0 the main screen, otherwise home)
 * as soon as it is shown.
 */
public class ReturnFragment extends TransientFragment {

    int back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            back = args.getInt("back");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_main, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        goBack();
    }

    @Override
    public void goBack() {
        ESTActivity activity = getHostActivity();
        // With a null host activity, no navigation happens.
        if (activity == null)
            return;
        // A missing argument leaves back at 0, which selects the main screen; any other value,
        // such as 1 or -1, selects home.
        if (back == 0)
            activity.showMainScreen(TransitionType.Back);
        else
            activity.showHomeScreen(TransitionType.Back);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new ReturnFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
