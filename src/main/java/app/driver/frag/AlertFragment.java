package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import est.driver.R;

/**
 * Pop-up warning, shown once per process: isShown stays set until ESTActivity.resetFlags() on finish.
 */
public class AlertFragment extends NoticeFragment {

    public static boolean isShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isShown = true;
        return notice(inflater, container, R.string.alert_text);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new AlertFragment();
    }
}
