/*
 * Reads a serialized DriverProfile and a Sign.Type from the arguments and fills two text views.
 * Each view is skipped when its value is missing, which leaves the layout's own text in place.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import est.driver.R;
import est.driver.common.Sign;
import est.driver.json.DriverProfile;

/**
 * A driver's sign ("sign" argument) with the name from the "profile" argument.
 */
public class SignFragment extends BaseFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_sign, container, false);
        setupItalicActionBar(v, getString(R.string.sign_title));
        Bundle args = getArguments();
        DriverProfile profile = args != null ? (DriverProfile) args.getSerializable("profile") : null;
        Sign.Type sign = args != null ? (Sign.Type) args.getSerializable("sign") : null;
        if (profile != null)
            ((TextView) v.findViewById(R.id.tvSignName)).setText(profile.getLastName() + " " + profile.getFirstName());
        if (sign != null)
            ((TextView) v.findViewById(R.id.tvSignType)).setText(sign.name());
        return v;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new SignFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
