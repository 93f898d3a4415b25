/*
 * Shows the program's version line, the menu_version string followed directly by the app's version
 * name, so any separator must be part of that string, and a support entry that opens the support
 * screen.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

/**
 * About the program: its name and version, and the way to support.
 */
public class InfoFragment extends BaseFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_info, container, false);
        setupActionBar(v, getString(R.string.menu_about));
        ((TextView) v.findViewById(R.id.tvInfoVersion)).setText(getString(R.string.menu_version) + ESTApp.instance.getVersionName());
        v.findViewById(R.id.tvInfoSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Support opens as a forward screen with the standard transition.
                getHostActivity().showSupport(TransitionType.Standard);
            }
        });
        return v;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new InfoFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        // This screen has no tab form, so the host gets null.
        return null;
    }
}
