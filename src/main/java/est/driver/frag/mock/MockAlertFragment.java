package est.driver.frag.mock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.driver.frag.BaseFragment2;
import app.driver.frag.TransientFragment;
import est.driver.R;

/**
 * Stand-in of the warning pop-up, shown once per process: isShown stays set until ESTActivity.resetFlags() on finish.
 */
public class MockAlertFragment extends TransientFragment {

    public static boolean isShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isShown = true;
        View v = inflater.inflate(R.layout.f_notice, container, false);
        ((TextView) v.findViewById(R.id.tvNoticeText)).setText(R.string.mock_alert_text);
        v.findViewById(R.id.tvNoticeClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        return v;
    }

    @Override
    public void goBack() {
        getHostActivity().hidePopUpFragment();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new MockAlertFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
