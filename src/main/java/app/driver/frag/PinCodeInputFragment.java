/*
 * newInstance stores the profile and the page listener directly on the fragment; onCreateView
 * binds the views, and refresh() resets them. setUserProfile lets the pager switch to another
 * profile on a live page. The PIN field is watched until it holds four characters, then checkPin
 * compares them locally and, on a match, calls updateProfile. The updateProfile callbacks route to
 * the main screen, the country list or the organisation list, or they show an error. refresh()
 * returns early until the views exist, so setUserProfile may be called before the page is created.
 */
package app.driver.frag;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import est.auth.Inner.model.UserProfile;
import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CountryOrganizationsCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.FirstPageListener;
import est.driver.common.TransitionType;

/**
 * The PIN page of PinCodePagerFragment: takes the 4-digit PIN of a saved profile, compares it with
 * the profile's stored PIN and signs in with the profile's tokens. "Forgot" starts the SMS
 * recovery for the profile, "other profile" goes back to the profile list.
 */
public class PinCodeInputFragment extends BaseFragment2 {
    /**
     * The watcher calls checkPin only when the text is exactly this long.
     */
    private static final int PIN_LENGTH = 4;

    private UserProfile profile;
    private FirstPageListener listener;
    private EditText pinField;
    private TextView nameView;
    private TextView tipView;
    private View divider;

    public static PinCodeInputFragment newInstance(UserProfile profile, FirstPageListener listener) {
        PinCodeInputFragment f = new PinCodeInputFragment();
        // Held as fields rather than in the arguments Bundle, so a fragment from createInstance
        // has both set to null.
        f.profile = profile;
        f.listener = listener;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_pincode_input, container, false);
        pinField = (EditText) view.findViewById(R.id.etPin);
        nameView = (TextView) view.findViewById(R.id.tvDriverName);
        tipView = (TextView) view.findViewById(R.id.tvTip);
        divider = view.findViewById(R.id.dividerPass);
        pinField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Exactly four characters trigger the check. Clearing the field after a mismatch
                // fires this watcher again with length 0, which does nothing.
                if (s.length() == PIN_LENGTH)
                    checkPin(s.toString());
            }
        });
        view.findViewById(R.id.tvForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().showRecoverySms(profile, null, TransitionType.Next);
            }
        });
        view.findViewById(R.id.tvChangeProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, the tap does nothing.
                if (listener != null)
                    listener.showFirstPage();
            }
        });
        refresh();
        return view;
    }

    public void setUserProfile(UserProfile profile) {
        this.profile = profile;
        refresh();
    }

    @Override
    public void refresh() {
        // pinField is null until onCreateView, so a profile set earlier is shown only when
        // onCreateView calls refresh.
        if (pinField == null)
            return;
        pinField.setText("");
        // Restores the normal divider colour after a wrong PIN switched it to the error colour.
        divider.setBackgroundResource(R.color.color_est_orange);
        nameView.setText(profile != null ? profile.getDisplayName() : "");
        tipView.setText(R.string.h10_pin_enter);
    }

    public void onPageActivated() {
        if (pinField != null)
            pinField.requestFocus();
    }

    /** A PIN that differs from the profile's stored one is refused without asking the server. */
    void checkPin(String pin) {
        // Example: a stored code "1234" with input "1243" fails here; a profile with no stored
        // code fails for every input.
        if (profile == null || profile.getConfirmationCode() == null || !profile.getConfirmationCode().equals(pin)) {
            divider.setBackgroundResource(R.color.color_registration_divider_error);
            tipView.setText(R.string.h10_pin_wrong);
            // Clearing the field lets the next four digits trigger a fresh check.
            pinField.setText("");
            return;
        }
        hideKeyboard();
        ESTApp.instance.auth.updateProfile(profile, true, new CountryOrganizationsCallback() {
            @Override
            public void onStart() {
                // onStart and onOrganizationsLoaded both refresh the session before navigating,
                // while onCountriesLoaded opens the country list at index 0 without refreshing it.
                ESTApp.instance.refreshSession();
                getHostActivity().showMainScreen(TransitionType.Next);
            }

            @Override
            public void onCountriesLoaded(ArrayList<Country> countries) {
                getHostActivity().showCountryList(countries, 0, TransitionType.Next);
            }

            @Override
            public void onOrganizationsLoaded(ArrayList<Organization> organizations) {
                ESTApp.instance.refreshSession();
                getHostActivity().showOrganizations(organizations, false, true, TransitionType.Next);
            }

            @Override
            public void onError(APIError error) {
                showApiError(error);
            }

            @Override
            public void onFinish() {
                // onFinish shows the unsupported-city note as info instead of navigating.
                showInfo(getString(R.string.h10_city_not_supported));
            }

            @Override
            public void onFinishError(APIError error) {
                showApiError(error);
            }
        });
    }

    @Override
    public BaseFragment2 createInstance() {
        return new PinCodeInputFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        // Hides the keyboard before returning null.
        hideKeyboard();
        return null;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }
}
