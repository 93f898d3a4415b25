/*
 * Reads the phone number once in onCreate and shows it in the view. A tap on the dial label starts
 * an ACTION_DIAL intent, which opens the dialer with the number filled in without placing the
 * call. As a TransientFragment, it is replaced by its return fragment after a restore.
 */
package app.driver.frag;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import est.driver.R;

/**
 * Shows the "phone" argument and hands it to the phone's dialer.
 */
public class PhoneCallFragment extends TransientFragment {

    String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, phone stays null; the view then shows no number and dial() does
        // nothing.
        phone = args != null ? args.getString("phone") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_phone_call, container, false);
        setupItalicActionBar(v, getString(R.string.phone_call_title));
        ((TextView) v.findViewById(R.id.tvPhoneCallNumber)).setText(phone);
        v.findViewById(R.id.tvPhoneCallDial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dial();
            }
        });
        return v;
    }

    void dial() {
        // A missing or empty number starts no "tel:" intent at all.
        if (phone == null || phone.length() == 0)
            return;
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    @Override
    public BaseFragment2 createInstance() {
        return new PhoneCallFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
