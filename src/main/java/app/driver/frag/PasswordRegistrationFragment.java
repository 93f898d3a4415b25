/*
 * Collects a password for the login passed in the arguments and rates its strength as the user
 * types. It then either logs an existing user in or signs up a new account. The field's text and
 * focus listeners both run validatePassword. That stores passwordValid from checkPasswordStrength,
 * shows or hides the register button and picks a divider state through setDividerState. A tap on
 * the register button calls submitRegistration only while passwordValid holds. readArguments must
 * run before updateLoginText, because the header text is built from the login, country code and
 * country id it fills in.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import est.auth.Inner.format.PhoneFormatter;
import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.ActionFinishCallback;
import est.auth.callbacks.CountriesListCallback;
import est.auth.callbacks.CountriesOrganizationsCallback;
import est.auth.payload.AccountSignupRequest;
import est.auth.payload.LoginRequest;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.gui.controls.PreImeEditText;
import est.gui.controls.RoundImageButton;
import est.gui.keyboard.KeyboardListenerFactory;
import est.gui.keyboard.KeyboardController;
import est.gui.keyboard.KeyboardListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Besides being a navigation screen, the fragment receives the back key pressed while the password
 * field owns the IME, through onImeBack.
 */
public class PasswordRegistrationFragment extends BaseFragment2 implements PreImeEditText.OnImeBackListener {

    private FrameLayout rootFrame;
    private PreImeEditText passField;
    private TextView registerButtonText;
    private FrameLayout registerButton;
    private FrameLayout passFrame;
    private View divider;
    ImageView securityIcon;
    private FrameLayout forgotFrame;
    private FrameLayout topFrame;
    private TextView forgotText;
    private TextView forgotTextBright;

    /**
     * Cached result of the last validation; the register click reads this flag instead of checking
     * the text again.
     */
    private boolean passwordValid = false;
    /**
     * Stays false until the password field first loses focus. Until then an unfocused field always
     * shows the neutral divider, so a field that starts empty is not flagged as an error.
     */
    private boolean focusLostOnce = false;
    private TextView driverName;
    private ImageView shadowImage;
    TextView tipText;
    private FrameLayout eyeFrame;
    private ToggleButton eyeToggle;

    // Reset marker; the typed password is compared with it to flag a rejected one
    private String incorrectPassword = "lastIncorrectPassword278465328989523";
    private ImageView avatarImage;
    private RoundImageButton avatarButton;
    private String login = null;
    private String countryCode = null;
    private boolean loginIsPhone = false;
    private boolean isOldUser = false;
    private Long countryId = null;

    private String logTag = "FRegistrationPassword";

    /**
     * Packs the login and country data into the argument bundle under the same keys readArguments
     * reads back; countryId is stored through putLong as a primitive long.
     */
    public static PasswordRegistrationFragment newInstance(String currentLogin, String currentCountryCode, Long countryId, boolean loginIsPhone, boolean isOldUser) {

        PasswordRegistrationFragment fragment = new PasswordRegistrationFragment();

        Bundle args = new Bundle();
        args.putString("login", currentLogin);
        args.putString("countryCode", currentCountryCode);
        args.putLong("countryId", countryId);
        args.putBoolean("loginIsPhone", loginIsPhone);
        args.putBoolean("isOldUser", isOldUser);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_registration_password, container, false);

        // Light is used for the name, field and tip, thin for the forgot-password texts and the
        // button label.
        Typeface typefaceLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        Typeface typefaceThin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        this.passField = (PreImeEditText) view.findViewById(R.id.etPass);
        this.topFrame = (FrameLayout) view.findViewById(R.id.topMarginsFrame);
        this.rootFrame = (FrameLayout) view.findViewById(R.id.root);
        this.passFrame = (FrameLayout) view.findViewById(R.id.framePass);

        this.registerButtonText = (TextView) view.findViewById(R.id.registrationButtonText);
        this.registerButton = (FrameLayout) view.findViewById(R.id.registrationButton);
        this.divider = view.findViewById(R.id.dividerPass);
        this.forgotFrame = (FrameLayout) view.findViewById(R.id.frameForgotPass);
        this.forgotText = (TextView) view.findViewById(R.id.tvForgotPassword);
        this.forgotTextBright = (TextView) view.findViewById(R.id.tvForgotPasswordBright);

        this.driverName = (TextView) view.findViewById(R.id.tvDriverName);
        this.shadowImage = (ImageView) view.findViewById(R.id.ivEllipsizeShadow);
        this.eyeFrame = (FrameLayout) view.findViewById(R.id.frameEye);
        this.eyeToggle = (ToggleButton) view.findViewById(R.id.toggleEyePass);
        this.securityIcon = (ImageView) view.findViewById(R.id.ivPassSecurity);
        this.tipText = (TextView) view.findViewById(R.id.passTip);
        this.avatarImage = (ImageView) view.findViewById(R.id.ivAvatar);
        this.avatarButton = (RoundImageButton) view.findViewById(R.id.ribAvatar);

        this.driverName.setTypeface(typefaceLight);
        this.passField.setTypeface(typefaceLight);
        this.forgotText.setTypeface(typefaceThin);
        this.forgotTextBright.setTypeface(typefaceThin);
        this.registerButtonText.setTypeface(typefaceThin);
        this.tipText.setTypeface(typefaceLight);

        // One listener serves both the frame and the field, so a tap anywhere on the password row
        // focuses the field.
        View.OnClickListener focusClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndSelect(passField);
            }
        };

        this.passFrame.setOnClickListener(focusClickListener);
        this.passField.setOnClickListener(focusClickListener);

        // Gaining focus attaches the keyboard handler, and the first loss of focus sets
        // focusLostOnce. Validation runs in both cases because the divider colour depends on
        // focus.
        this.passField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean fieldHasFocus) {
                if (fieldHasFocus) {
                    attachKeyboardHandler(passField);
                } else {
                    if (!focusLostOnce){
                        focusLostOnce = true;
                    }
                }
                validatePassword();
            }
        });

        // Revalidates after every edit, so the strength icon, the register button and the divider
        // track the text as it is typed.
        this.passField.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                validatePassword();
            }

            @Override
            public void afterTextChanged(Editable editable){}

        });

        // hideKeyboard runs before the validity check, so a tap closes the keyboard even when the
        // password is not yet valid.
        this.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if(passwordValid) {
                    submitRegistration();
                }
            }
        });

        this.forgotFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        this.rootFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        this.eyeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEyeVisibility();
            }
        });

        // Starts masked: a checked toggle means hidden text, which is the convention
        // toggleEyeVisibility uses.
        eyeToggle.setChecked(true);
        passField.setTransformationMethod(new MaskingTransformation());

        // Arguments are read before updateLoginText uses them. The forgot-password frame is hidden
        // even though applyDividerState later switches the two texts inside it.
        readArguments();
        updateLoginText();
        showAvatar();
        forgotFrame.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Focus is requested again on every resume, posted through the activity's UI thread, in
        // addition to the request made in onViewCreated.
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                focusAndSelect(passField);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        focusAndSelect(passField);
    }

    private void showAvatar() {
        avatarImage.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the 0-4 score from checkPasswordStrength to a protection icon; any other value leaves
     * the current background in place.
     */
    private void updateStrengthIcon(int strength) {
        switch (strength) {
            case 0:
                securityIcon.setBackgroundResource(R.drawable.reg_protection);
                break;
            case 1:
                securityIcon.setBackgroundResource(R.drawable.reg_protection1);
                break;
            case 2:
                securityIcon.setBackgroundResource(R.drawable.reg_protection2);
                break;
            case 3:
                securityIcon.setBackgroundResource(R.drawable.reg_protection3);
                break;
            case 4:
                securityIcon.setBackgroundResource(R.drawable.reg_protection4);
                break;
        }
    }

    @Override
    public void onImeBack(PreImeEditText editText) {
        final KeyboardController keyboard = ESTApp.instance.keyboardManager;
        if (keyboard.isVisible()) {
            keyboard.hide();
        } else {
            goBack();
        }
    }

    @Override
    protected KeyboardListener createBinder(KeyboardListenerFactory binder) {
        // Clicks on the register button and keyboard events on the root frame go through the
        // shared binder before the base class finishes it.
        binder.bindClick(this.registerButton);
        binder.bindKeyboard(this.rootFrame, this);
        return super.createBinder(binder);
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
    public boolean isBusy() {
        return true;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    /**
     * Without arguments the fields keep their defaults: a null login and code, and false flags.
     * Bundle.getLong yields 0 for a missing key, so countryId is non-null whenever a bundle
     * exists.
     */
    private void readArguments() {
        Bundle b = getArguments();
        if(b != null) {
            this.login = b.getString("login");
            this.countryCode = b.getString("countryCode");
            this.loginIsPhone = b.getBoolean("loginIsPhone", false);
            this.isOldUser = b.getBoolean("isOldUser", false);
            this.countryId = b.getLong("countryId");
        }
    }

    /**
     * Phone logins are shown as the code, a space and the formatted number. With login 79001234567
     * and code 7, the leading 7 is stripped and 9001234567 goes to PhoneFormatter with countryId.
     * E-mail logins, or a missing or empty code, show the raw login, and a null login shows empty
     * text.
     */
    private void updateLoginText() {
        String loginText = login != null ? login : "";
        if(login != null && countryId != null && countryCode != null && countryCode.length() > 0 && loginIsPhone) {
            String numberText = login;
            if(login.startsWith(countryCode)) {
                numberText = login.substring(countryCode.length());
            }
            loginText = countryCode + " " + PhoneFormatter.format(numberText, countryId);
        }
        setLoginText(loginText);
    }

    private void setLoginText(String fullText) {
        // The shadow image marks a login that is too wide for its view.
        if(doesTextOverflow(driverName, fullText)) {
            shadowImage.setVisibility(View.VISIBLE);
        } else {
            shadowImage.setVisibility(View.INVISIBLE);
        }
        driverName.setText(fullText);
    }

    /**
     * Overflow means the painted width of the text is at least the view's measured width, so equal
     * widths also count. The measured width is whatever the last layout pass produced.
     */
    private boolean doesTextOverflow(TextView view, String text) {
        Paint mTestPaint = view.getPaint();
        float desired = mTestPaint.measureText(text);
        float actual = view.getMeasuredWidth();
        return (desired >= actual);
    }

    /**
     * Unchecked means plain text, so the transformation is removed; checked restores masking.
     * Either way the caret is then placed after the last character.
     */
    private void toggleEyeVisibility() {
        if(eyeToggle.isChecked()) {
            eyeToggle.setChecked(false);
            passField.setTransformationMethod(null);
        } else {
            eyeToggle.setChecked(true);
            passField.setTransformationMethod(new MaskingTransformation());
        }
        passField.setSelection(passField.getText().length());
    }

    /**
     * Divider states: a focused field gives 1, or 2 when the text equals incorrectPassword. An
     * unfocused field gives 0 before its first focus loss. After that it gives 0 only for a valid
     * password that is not the marker, and 2 otherwise. For example, a five-character entry left
     * after one focus loss shows state 2.
     */
    private void validatePassword() {
        String currentPass = String.valueOf(passField.getText());
        passwordValid = checkPasswordStrength(currentPass);
        boolean showError = currentPass.equals(incorrectPassword);
        updateRegisterButtonVisibility();

        if (passField.hasFocus()) {
            if (showError) {
                setDividerState(2);
            } else {
                // The marker is reassigned whenever the focused field holds different text.
                incorrectPassword = "lastIncorrectPassword278465328989523";
                setDividerState(1);
            }
        } else {
            if (!focusLostOnce) {
                setDividerState(0);
            } else {
                if (passwordValid && !showError) {
                    setDividerState(0);
                } else {
                    setDividerState(2);
                }
            }
        }
    }


    /**
     * The button is visible only for a valid password that does not equal the marker. Otherwise it
     * is GONE, so the layout also drops its space.
     */
    private void updateRegisterButtonVisibility() {
        boolean error = String.valueOf(passField.getText()).equals(incorrectPassword);

        if (passwordValid && !error) {
            registerButton.setVisibility(View.VISIBLE);
        } else {
            registerButton.setVisibility(View.GONE);
        }
    }

    // Strength 0-4 from the length and the number of character classes used; valid from 6 chars
    private boolean checkPasswordStrength(String passwordText) {
        char c;
        boolean containsDigit = false;
        boolean containsLowerAlpha = false;
        boolean containsUpperAlpha = false;
        boolean containsSymbols = false;
        int strength = 0;

        // Validity depends on length alone, six characters or more; the character classes affect
        // only the icon.
        boolean isAll = passwordText.length() >= 6;
        if (passwordText.length() > 0) {
            // One character can set several flags. Classes are digit, lowercase, uppercase, and
            // any defined character that is neither a letter nor a digit, so spaces and
            // punctuation count as symbols.
            for (int i = 0; i < passwordText.length(); i++) {
                c = passwordText.charAt(i);

                if (Character.isDigit(c)) {
                    containsDigit = true;
                }
                if (Character.isLowerCase(c)) {
                    containsLowerAlpha = true;
                }
                if (Character.isUpperCase(c)) {
                    containsUpperAlpha = true;
                }
                if (Character.isDefined(c) && !Character.isLetterOrDigit(c)) {
                    containsSymbols = true;
                }
            }
            int first = (containsDigit ? 1 : 0);
            int second = (containsUpperAlpha ? 1 : 0);
            int third = (containsLowerAlpha ? 1 : 0);
            int fourth = (containsSymbols ? 1 : 0);
            int sum = first + second + third + fourth;

            // Worked scores: empty text gives 0 and one class ("abcdef") gives 1. Two or more
            // classes under six characters ("abc1") give 2. Two classes at six or more ("abc123")
            // give 3, and three or more ("Abc123") give 4.
            if (sum >= 2) {
                if (passwordText.length() >= 6) {
                    if (sum >= 3) {
                        strength++;
                    }
                    strength += 3;
                } else {
                    strength = 2;
                }
            } else {
                strength = 1;
            }

        }
        // The icon is refreshed on every validation, including for empty text, which resets it to
        // state 0.
        updateStrengthIcon(strength);

        if (passwordText.length() < 6)  isAll = false;

        return isAll;
    }

    private void setDividerState(int state) {
        applyDividerState(this.divider, state);
    }

    /**
     * State 0 shows the normal forgot text over the neutral divider colour, and state 1 the same
     * text over the accent colour. State 2 swaps in the bright forgot text and the error colour.
     * Any other value changes nothing.
     */
    private void applyDividerState(View view, int state) {
        switch (state) {
            case 0:
                forgotText.setVisibility(View.VISIBLE);
                forgotTextBright.setVisibility(View.INVISIBLE);
                view.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
                break;
            case 1:
                forgotText.setVisibility(View.VISIBLE);
                forgotTextBright.setVisibility(View.INVISIBLE);
                view.setBackgroundResource(R.color.color_est_orange);
                break;
            case 2:
                forgotText.setVisibility(View.INVISIBLE);
                forgotTextBright.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.color.color_registration_divider_error);
        }
    }

    /**
     * Masks only the display: length matches the real text while charAt returns a bullet for any
     * index, so the field draws one bullet per character.
     */
    public class MaskingTransformation extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new MaskedCharSequence(source);
        }

        private class MaskedCharSequence implements CharSequence {

            private CharSequence passwordText;

            public MaskedCharSequence(CharSequence source) {
                passwordText = source;
            }

            @Override
            public int length() {
                return passwordText.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return passwordText.subSequence(start, end);
            }

            @Override
            public char charAt(int index) {
                return '\u25CF';
            }
        }
    }

    /**
     * The password is trimmed before sending. A login is made when auth mode is 1, the stored
     * device id is non-empty and not the text "null", and isOldUser is set; otherwise an account
     * signup is sent.
     */
    private void submitRegistration() {
        hideKeyboard();

        String password = passField.getText().toString().trim();

        String deviceId = ESTApp.instance.auth.getDeviceId();
        String imei = ESTApp.instance.deviceInfo.getImei();

        if (ESTApp.instance.auth.getMode() == 1 && deviceId != null && !deviceId.equals("") && !deviceId.equals("null") && isOldUser) {

            LoginRequest request = new LoginRequest();

            request.setDeviceId(deviceId);
            request.setImei(imei);
            request.setPassword(password);
            request.setPhoneNumber(login);

            // Each login outcome picks the next screen. Countries go to country selection,
            // organizations or onStart go to the main screen, and onCancelError returns to the
            // splash and shows the API error.
            ESTApp.instance.auth.login(request, new CountriesOrganizationsCallback() {

                @Override
                public void onCountriesLoaded(ArrayList<Country> countries) {
                    getHostActivity().showCountrySelect(countries, TransitionType.Next);
                    Log.d(logTag, "onCurrentCityIdentificationFailure: ");
                }

                @Override
                public void onOrganizationsLoaded(List<Organization> organizations) {
                    ArrayList<Organization> list = new ArrayList<Organization>(organizations);
                    Log.d(logTag, "onGetOrganisations: " + Arrays.toString(list.toArray()));
                    getHostActivity().showMainScreen(TransitionType.Standard);
                }

                @Override
                public void onCancelError(APIError error) {
                    hideKeyboard();
                    getHostActivity().showSplash(TransitionType.Next, false);
                    showApiError(error);

                    Log.d(logTag, "onCannotGetContext: ");
                }

                @Override
                public void onStart() {
                    hideKeyboard();
                    ESTApp.instance.resetState();
                    getHostActivity().showMainScreen(TransitionType.Standard);

                    Log.d(logTag, "onGetFullContext: ");
                }

                @Override
                public void onError(APIError error) {
                    showInfo("Ошибка установки пароля");
                }

                @Override
                public void onFinish() {
                    // After the login finishes, the country list is fetched for country selection;
                    // an empty list shows a toast and opens the main screen.
                    ESTApp.instance.auth.loadCountriesList(new CountriesListCallback() {
                        @Override
                        public void onCountriesLoaded(ArrayList<Country> countries) {
                            getHostActivity().showCountrySelect(countries, TransitionType.Next);
                        }

                        @Override
                        public void onEmpty() {
                            Toast.makeText(getContext(), "Ошибка получения списка стран", Toast.LENGTH_LONG).show();
                            getHostActivity().showMainScreen(TransitionType.Next);
                        }
                    });

                    Log.d(logTag, "onCurrentCityIsNotSupported: ");
                }

                @Override
                public void onFinishError(APIError error) {
                    // Shows an info message, then sends the user to the e-mail login screen. For
                    // phone logins the country list is loaded first, to pass along the country
                    // whose id matches countryId.
                    showInfo("Регистрация выполнена");

                    if(loginIsPhone) {
                        ESTApp.instance.auth.loadCountriesList(new CountriesListCallback() {
                            @Override
                            public void onCountriesLoaded(ArrayList<Country> countries) {
                                Country country = null;
                                if (countryId != null) {
                                    // The loop has no break, so if several countries match, the
                                    // last one wins.
                                    for (Country c : countries) {
                                        if (c.getCountryId() == countryId) {
                                            country = c;
                                        }
                                    }
                                }
                                if(country != null) {
                                    // The matched country and the login go to the login screen
                                    // with a Back transition; without a match the plain screen
                                    // opens instead.
                                    getHostActivity().showLoginEmail(null, false, true, login, country, TransitionType.Back);
                                } else {
                                    getHostActivity().showLoginEmail(false, TransitionType.Next);
                                }
                            }

                            @Override
                            public void onEmpty() {
                                getHostActivity().showLoginEmail(false, TransitionType.Next);
                            }
                        });
                    } else {
                        getHostActivity().showLoginEmail(false, TransitionType.Next);
                    }
                }
            });

        } else {
            // Phone signups send the number together with its country id; any other login is sent
            // as the e-mail.
            AccountSignupRequest request = new AccountSignupRequest();
            if(loginIsPhone) {
                request.setPhoneNumber(login);
                request.setCountryId(countryId);
            } else {
                request.setEmail(login);
            }
            request.setPassword(password);

            // onSuccess and onFinish both reset the app state and open the main screen. onError
            // returns to the splash and shows the error, while onFinishError stays on this screen
            // with an error message.
            ESTApp.instance.auth.signup(request, new ActionFinishCallback() {

                @Override
                public void onSuccess() {
                    hideKeyboard();
                    ESTApp.instance.resetState();
                    getHostActivity().showMainScreen(TransitionType.Standard);
                }

                @Override
                public void onError(APIError error) {
                    hideKeyboard();
                    getHostActivity().showSplash(TransitionType.Next, false);
                    showApiError(error);
                }

                @Override
                public void onFinish() {
                    hideKeyboard();
                    ESTApp.instance.resetState();
                    getHostActivity().showMainScreen(TransitionType.Standard);
                }

                @Override
                public void onFinishError(APIError error) {
                    hideKeyboard();
                    showErrorMessage("Ошибка регистрации", error);
                }
            });
        }
    }

    @Override
    public void goBack() {
        // The keyboard is closed before switching to the e-mail login screen.
        ESTApp.instance.keyboardManager.hide();
        getHostActivity().showLoginEmail(false, TransitionType.Back);
    }
}
