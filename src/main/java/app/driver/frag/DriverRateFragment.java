/*
 * A pop-up with two buttons, both of which close it through goBack, which asks the host to hide
 * its pop-up; the positive button then also opens this package's page in a market app.
 */
package app.driver.frag;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import est.driver.R;

/**
 * Pop-up asking the driver to rate the app (ESTActivity.checkPromo, after 6 launches): "rate"
 * opens the app's store page, "later" closes it.
 */
public class DriverRateFragment extends TransientFragment {

    public static DriverRateFragment newInstance() {
        return new DriverRateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_driver_rate, container, false);
        v.findViewById(R.id.tvRateYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pop-up is closed first, so it is gone even when no app can open the link.
                goBack();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + view.getContext().getPackageName())));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
        v.findViewById(R.id.tvRateLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        return v;
    }

    @Override
    public void goBack() {
        // Both buttons and back close through here: the host hides the pop-up rather than moving
        // to another screen.
        getHostActivity().hidePopUpFragment();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new DriverRateFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
