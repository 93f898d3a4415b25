/*
 * Lets a user set a new password after SMS verification, then resets it on the server and signs in
 * with it. onCreateView wires the field, the eye toggle and the submit button, and every text or
 * focus change runs updateState, which recomputes passwordValid and the divider colour. The submit
 * button shows only for a valid password the server has not just rejected. Submitting sends a
 * PasswordResetRequest built from the SMS code and the bundle's personFind or userProfile; on
 * success, changePassword calls register with the same identity and the new password, and its
 * callbacks choose the next screen. lastRejectedPassword is shared by updateState,
 * updateSubmitVisibility and register's onError.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.CountryOrganizationsCallback;
import est.auth.callbacks.VoidResultCallback;
import est.auth.payload.PasswordResetRequest;
import est.auth.payload.RegisterRequest;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.gui.controls.PreImeEditText;
import est.gui.keyboard.KeyboardListener;
import est.gui.keyboard.KeyboardListenerFactory;
import est.gui.keyboard.KeyboardController;

import java.util.ArrayList;

/**
 * Implementing OnImeBackListener lets a back press inside the field go to onImeBack, which hides
 * the keyboard before it navigates away.
 */
public class RecoveryPasswordFragment extends BaseFragment2 implements PreImeEditText.OnImeBackListener {
    TextView submitText;

    View passDivider;

    FrameLayout rootLayout;
    FrameLayout topFrame;
    FrameLayout framePass;
    FrameLayout submitButton;
    FrameLayout eyeFrame;

    ToggleButton eyeToggle;

    PreImeEditText passwordField;

    /**
     * Written only by updateState, so it reflects the text as of the last text or focus event; the
     * submit click and updateSubmitVisibility read it.
     */
    boolean passwordValid = false;
    /**
     * Set the first time the field loses focus and never cleared here. Until then an unfocused
     * field keeps the normal divider even when too short, so an untouched form is not shown in
     * red.
     */
    boolean focusLeft = false;

    // Last password rejected by the server, or a sentinel value when there is none
    private String lastRejectedPassword = "lastIncorrectPassword278465328989523";

    /**
     * personFind and userProfile come from the arguments. Wherever both are checked, personFind
     * wins, so userProfile is used only when personFind is null.
     */
    private PersonFind personFind = null;
    private UserProfile userProfile = null;

    /**
     * Filled from the "code" argument and sent unchanged as the code of the reset request.
     */
    private String smsCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_recovery_by_sms_change, container, false);

        passwordField = (PreImeEditText) rootView.findViewById(R.id.etPass);
        topFrame = (FrameLayout) rootView.findViewById(R.id.topMarginsFrame);
        rootLayout = (FrameLayout) rootView.findViewById(R.id.root);
        framePass = (FrameLayout) rootView.findViewById(R.id.framePass);
        submitText = (TextView) rootView.findViewById(R.id.registrationButtonText);
        submitButton = (FrameLayout) rootView.findViewById(R.id.registrationButton);
        passDivider = rootView.findViewById(R.id.dividerPass);

        eyeFrame = (FrameLayout) rootView.findViewById(R.id.frameEye);
        eyeToggle = (ToggleButton) rootView.findViewById(R.id.toggleEyePass);

        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        Typeface lightTypeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.Wingdings2);
        Typeface thinTypeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        passwordField.setTypeface(lightTypeface);
        submitText.setTypeface(thinTypeface);

        // Tapping the surrounding frame or the field itself hands the field to
        // attachKeyboardHandler from the base class.
        View.OnClickListener frameClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                attachKeyboardHandler(passwordField);
            }
        };

        framePass.setOnClickListener(frameClickListener);
        passwordField.setOnClickListener(frameClickListener);

        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus selects the text; losing it marks focusLeft, which lets
                // updateState flag an invalid password as red afterwards.
                if (hasFocus)
                    focusAndSelect(passwordField);
                else if (!focusLeft)
                    focusLeft = true;

                updateState();
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so validity, divider colour and button visibility track
                // the text live.
                updateState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden even when nothing is submitted. The passwordValid check
                // blocks a request for a too-short password.
                hideKeyboard();

                if (passwordValid)
                    submitRecovery();
            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });

        eyeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePasswordVisibility();
            }
        });

        // The field starts masked, and a checked toggle means masked. togglePasswordVisibility
        // keeps the toggle and the transformation in step.
        eyeToggle.setChecked(true);
        passwordField.setTransformationMethod(new DotMaskTransformation());

        // Runs after the views are wired. personFind, userProfile and smsCode stay null until this
        // point, and stay null if no arguments were given.
        readArguments();

        return rootView;
    }

    private void readArguments()
    {
        Bundle bundle = getArguments();

        if (bundle != null)
        {
            userProfile = bundle.getParcelable("userProfile");
            personFind = bundle.getParcelable("personFind");
            smsCode = bundle.getString("code");
        }
    }

    /**
     * The first back press only closes the keyboard; a press with the keyboard already hidden
     * leaves the screen through goBack.
     */
    @Override
    public void onImeBack(PreImeEditText editText) {
        KeyboardController keyboard = ESTApp.instance.keyboardManager;

        if (keyboard.isVisible())
            keyboard.hide();
        else
            goBack();
    }

    @Override
    protected KeyboardListener createBinder(KeyboardListenerFactory binder)
    {
        // Binds the submit button and the root layout to the keyboard listener factory before the
        // base class builds the listener.
        binder.bindView(submitButton);
        binder.bindRoot(rootLayout, this);

        return super.createBinder(binder);
    }

    private void togglePasswordVisibility()
    {
        if (eyeToggle.isChecked())
        {
            eyeToggle.setChecked(false);
            passwordField.setTransformationMethod(null);
        }
        else
        {
            eyeToggle.setChecked(true);
            passwordField.setTransformationMethod(new DotMaskTransformation());
        }

        // Puts the cursor at the end after the transformation swap, so typing continues after the
        // last character.
        passwordField.setSelection(passwordField.getText().length());
    }

    /**
     * For a focused field, "abc" gives passwordValid false and an orange divider. Once the user
     * leaves the field, "abc" turns red. Text equal to the last rejected password is red in both
     * cases.
     */
    private void updateState()
    {
        String password = String.valueOf(passwordField.getText());

        passwordValid = isValidPassword(password);

        String tmpLastRejected = password;
        boolean lastRejected = tmpLastRejected.equals(lastRejectedPassword);

        updateSubmitVisibility();

        if (passwordField.hasFocus())
        {
            // While focused, any text that differs from the rejected password clears the stored
            // rejection. Typing one character and deleting it again therefore no longer flags the
            // rejected password.
            if (lastRejected)
                setDividerState(2);
            else
            {
                lastRejectedPassword = "lastIncorrectPassword278465328989523";
                setDividerState(1);
            }
        }
        else if (!focusLeft)
            setDividerState(0);
        else if (!passwordValid || lastRejected)
            setDividerState(2);
        else
            setDividerState(0);
    }

    /**
     * Relies on passwordValid already being current, so it must run after updateState has set it.
     * That holds inside updateState and in register's onError, where the text has not changed.
     */
    private void updateSubmitVisibility()
    {
        String tmpLastRejected = String.valueOf(passwordField.getText());
        boolean lastRejected = tmpLastRejected.equals(lastRejectedPassword);

        if (passwordValid && !lastRejected)
            submitButton.setVisibility(View.VISIBLE);
        else
            submitButton.setVisibility(View.GONE);
    }

    /**
     * Length is the only rule: "12345" fails and "123456" passes, whatever the characters are.
     */
    private boolean isValidPassword(String subject) {
        return subject.length() >= 6;
    }

    private void setDividerState(int state)
    {
        applyDividerColor(passDivider, state);
    }

    /**
     * Any state other than 0, 1 or 2 leaves the divider background unchanged.
     */
    private void applyDividerColor(View divider, int state)
    {
        // states: 0 - normal, 1 - orange, 2 - red
        switch (state)
        {
            case 0:
                divider.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
                break;
            case 1:
                divider.setBackgroundResource(R.color.color_est_orange);
                break;
            case 2:
                divider.setBackgroundResource(R.color.color_registration_divider_error);
                break;
        }
    }

    private void submitRecovery()
    {
        String phone = null;
        Long personId = null;

        // The identity is taken in the same priority order as in changePassword and goBack.
        // personId is unboxed below when the request is built.
        if (personFind != null)
        {
            phone = personFind.getPhone();
            personId = personFind.getPersonId();
        }
        else if (userProfile != null)
        {
            phone = userProfile.getPhone();
            personId = userProfile.getUserId();
        }

        final PasswordResetRequest request = new PasswordResetRequest();
        final String newPassword = passwordField.getText().toString();

        request.setPhone(phone);
        request.setCode(smsCode);
        request.setNewPassword(newPassword);
        request.setPersonId(personId.longValue());

        // Only a successful reset goes on to register with the new password. A failure shows the
        // error and returns to the login or profile screen it came from.
        ESTApp.instance.auth.resetPassword(request, new VoidResultCallback() {
            @Override
            public void onSuccess() {
                changePassword(newPassword);
            }

            @Override
            public void onError(APIError args) {
                hideKeyboard();
                showApiError(args);
                if (personFind != null)
                    getHostActivity().showLoginPass(personFind, false, TransitionType.Previous);
                else if (userProfile != null)
                    getHostActivity().showProfile(userProfile, TransitionType.Back);
            }
        });

    }

    /**
     * Phone is preferred over email, or over the profile login used as email. If neither is set,
     * the request carries only the password.
     */
    private void changePassword(final String mPassword)
    {
        hideKeyboard();
        RegisterRequest registerRequest = new RegisterRequest();

        if (personFind != null)
        {
            if (personFind.getPhone() != null)
                registerRequest.setPhoneNumber(personFind.getPhone());
            else if (personFind.getEmail() != null)
                registerRequest.setEmail(personFind.getEmail());
        }
        else if (userProfile != null)
        {
            if (userProfile.getPhone() != null)
                registerRequest.setPhoneNumber(userProfile.getPhone());
            else if (userProfile.getLogin() != null)
                registerRequest.setEmail(userProfile.getLogin());
        }

        registerRequest.setPassword(mPassword);

        ESTApp.instance.auth.register(registerRequest, new CountryOrganizationsCallback()
        {
            // A final error resets the screen, refreshes the session and restarts at the splash
            // screen instead of staying here.
            @Override
            public void onFinishError(APIError error) {
                hideKeyboard();
                resetState();
                showApiError(error);
                ESTApp.instance.refreshSession();
                getHostActivity().showSplash(TransitionType.Standard, false);
            }

            // A rejected password keeps the user on this screen. The password is recorded as
            // rejected, the divider turns red and the submit button hides until the text changes.
            @Override
            public void onError(final APIError error) {
                lastRejectedPassword = mPassword;
                setDividerState(2);

                updateSubmitVisibility();
                showApiError(error);
            }

            // Both onStart and onFinish reset the screen, refresh the session and open the main
            // screen the same way.
            @Override
            public void onStart() {
                hideKeyboard();
                resetState();
                ESTApp.instance.refreshSession();
                getHostActivity().showMainScreen(TransitionType.Standard);
            }

            @Override
            public void onFinish() {
                hideKeyboard();
                resetState();
                ESTApp.instance.refreshSession();
                getHostActivity().showMainScreen(TransitionType.Standard);
            }

            // Opens the country list at index 0 with the loaded countries.
            @Override
            public void onCountriesLoaded(final ArrayList<Country> countries) {
                hideKeyboard();
                resetState();
                ESTApp.instance.refreshSession();
                getHostActivity().showCountryList(countries, 0, TransitionType.Standard);
            }

            // A single organization is selected automatically. With zero or several, none is
            // selected here, and the main screen opens either way.
            @Override
            public void onOrganizationsLoaded(final ArrayList<Organization> organizations) {
                hideKeyboard();
                resetState();
                ESTApp.instance.refreshSession();

                if (organizations.size() == 1)
                    selectOrganization(organizations.get(0));

                getHostActivity().showMainScreen(TransitionType.Standard);
            }

        });
    }

    @Override
    public BaseFragment2 createInstance() {
        return new LoginEmailFragment();
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void goBack() {
        hideKeyboard();

        if (personFind != null)
            getHostActivity().showLoginPass(personFind, false, TransitionType.Previous);
        else if (userProfile != null)
            getHostActivity().showProfile(userProfile, TransitionType.Back);
    }

    /**
     * Always reports busy for this screen.
     */
    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    /**
     * The side menu is never offered on this screen.
     */
    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    /**
     * Masks the field by returning a view of the text in which every charAt is a filled circle and
     * the length is the source length. subSequence returns the source characters themselves, not
     * circles.
     */
    public class DotMaskTransformation extends PasswordTransformationMethod
    {
        @Override
        public CharSequence getTransformation(CharSequence source, View view)
        {
            return new DotSequence(source);
        }

        private class DotSequence implements CharSequence
        {
            /**
             * Holds a reference to the field's live text rather than a copy, so the masked view
             * follows later edits.
             */
            private CharSequence source;

            public DotSequence(CharSequence source)
            {
                this.source = source;
            }

            @Override
            public int length()
            {
                return source.length();
            }

            @Override
            public CharSequence subSequence(int i, int i2)
            {
                return source.subSequence(i, i2);
            }

            @Override
            public char charAt(int i)
            {
                return '\u25CF';
            }
        }
    }
}
