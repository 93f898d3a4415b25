package est.driver.frag.mock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.driver.frag.BaseFragment2;
import app.driver.frag.NoticeFragment;
import est.driver.R;

/**
 * The app's "coming soon" pop-up ("Раздел скоро будет доступен"), shown once per process: isShown stays set until
 * ESTActivity.resetFlags() on finish.
 */
public class MockAlertFragment extends NoticeFragment {

    public static boolean isShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isShown = true;
        return notice(inflater, container, R.string.mock_alert_text);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new MockAlertFragment();
    }
}
