/*
 * Runs the sign-in screen where a user enters either an e-mail address or a phone number and then
 * asks the auth service whether that login already has an account. onCreateView binds the views
 * and listeners, builds the DigitInputHandler that turns the on-screen keypad into a phone number,
 * and reads any arguments passed in by the screen that opened it. Typing, focus changes and keypad
 * presses all go through onMailChanged or onPhoneChanged. These recompute validity and divider
 * colours, then updateActionButtons picks which button shows. submitForm sends the current login
 * to findPerson and opens either the password screen or registration, depending on the answer.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.CountriesListCallback;
import est.auth.callbacks.PersonFindCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.gui.controls.AnimatedHintLayout;
import est.gui.controls.DigitInputHandler;
import est.gui.controls.PreImeEditText;
import est.gui.keyboard.KeyboardListenerFactory;
import est.gui.keyboard.KeyboardListener;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class LoginEmailFragment extends BaseFragment2 {

    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );

    PreImeEditText mailEdit;
    FrameLayout rootLayout;
    AnimatedHintLayout mailHint;
    /**
     * Recomputed from the whole field on every mail text or focus change, never set directly.
     */
    boolean mailValid = false;
    /**
     * Becomes true the first time the e-mail field loses focus and is reset only when the mode
     * changes. Until then a focused invalid address keeps the neutral orange divider instead of
     * the error colour.
     */
    boolean mailTouched = false;

    FrameLayout topMarginsFrame;
    private TextView mailPlaceholder;
    LinearLayout topPartLayout;
    LinearLayout enterEmailLayout;
    LinearLayout phoneFrame;
    PreImeEditText phoneEdit;
    LinearLayout numericKeyboard;

    FrameLayout changeModeFrame;
    TextView changeModeText;

    FrameLayout registerButton;
    TextView registerButtonText;

    FrameLayout registerButtonPhone;
    TextView registerButtonPhoneText;

    FrameLayout codeFrame;
    TextView codeText;
    /**
     * Set from the "resultCountry" argument or from the country list matching the auth city. Its
     * phone code is shown in codeText and later prefixed to the number in submitForm.
     */
    public Country selectedCountry;
    /**
     * Passed to the DigitInputHandler as the initial country code and replaced whenever a country
     * is applied. It is also sent to registration and stored on the PersonFind result.
     */
    public long countryId = 643;

    View phoneDivider;
    View mailDivider;

    private UserProfile userProfile = null;
    // true while the e-mail form is shown
    private boolean phoneMode = false;
    /**
     * Set when the mode is toggled while the soft keyboard is up. The toggle then waits for the
     * keyboard's onHidden callback instead of switching layouts at once.
     */
    private boolean modeChangePending = false;

    /**
     * Phone counterpart of mailTouched: set on the first focus loss of phoneEdit and cleared on
     * every mode change.
     */
    boolean phoneTouched = false;
    boolean phoneValid = false;

    /**
     * Read from the "wentFromSettings" argument. It decides where goBack returns to and is passed
     * on to the next screens.
     */
    private boolean fromSettings;

    /**
     * Created near the end of onCreateView, after the listeners that call onPhoneChanged are
     * attached. isValidPhone dereferences it, which is why updateMode checks it for null.
     */
    private DigitInputHandler phoneInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_login_email, container, false);

        mailEdit = (PreImeEditText) view.findViewById(R.id.etMail);
        rootLayout = (FrameLayout) view.findViewById(R.id.root);

        mailHint = (AnimatedHintLayout) view.findViewById(R.id.frameMail);

        topMarginsFrame = (FrameLayout) view.findViewById(R.id.topMarginsFrame);
        topPartLayout = (LinearLayout) view.findViewById(R.id.topPartLayout);
        enterEmailLayout = (LinearLayout) view.findViewById(R.id.llEnterEmail);
        phoneFrame = (LinearLayout) view.findViewById(R.id.framePhone);
        numericKeyboard = (LinearLayout) view.findViewById(R.id.llNumericKeyboard);
        registerButtonText = (TextView) view.findViewById(R.id.registrationButtonText);
        registerButton = (FrameLayout) view.findViewById(R.id.registrationButton);

        registerButtonPhoneText = (TextView)view.findViewById(R.id.registrationButtonTextPhone);
        registerButtonPhone = (FrameLayout)view.findViewById(R.id.registrationButtonPhone);

        changeModeFrame = (FrameLayout) view.findViewById(R.id.frameChangeMode);
        changeModeText = (TextView) view.findViewById(R.id.tvChangeMode);
        codeFrame = (FrameLayout)view.findViewById(R.id.frameCode);
        phoneEdit = (PreImeEditText) view.findViewById(R.id.etPhone);
        codeText = (TextView)view.findViewById(R.id.tvCode);
        mailDivider = view.findViewById(R.id.dividerMail);
        phoneDivider = view.findViewById(R.id.dividerPhone);
        mailPlaceholder = (TextView) view.findViewById(R.id.tvMailPlaceholder);
        // These four lookups discard their result; only the thin face fetched next is applied to
        // the views.
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.Wingdings2);
        Typeface thin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        mailEdit.setTypeface(thin);
        registerButtonText.setTypeface(thin);
        registerButtonPhoneText.setTypeface(thin);
        mailPlaceholder.setTypeface(thin);
        changeModeText.setTypeface(thin);
        phoneEdit.setTypeface(thin);
        codeText.setTypeface(thin);
        // On API 11 and later the field is made selectable; older versions only get focusable.
        // Either way the text can take focus and a cursor while digits come from the custom
        // keypad.
        if (Build.VERSION.SDK_INT >= 11) {
            phoneEdit.setTextIsSelectable(true);
        } else {
            phoneEdit.setFocusable(true);
        }

        // Every touch is handed to the EditText under a temporary raw input type: TYPE_CLASS_TEXT
        // on API 11+, TYPE_NULL below. The original type is put back right after. Returning true
        // consumes the event, so no other touch handling on phoneEdit runs.
        phoneEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int inType = phoneEdit.getInputType();
                if (Build.VERSION.SDK_INT >= 11) {
                    phoneEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    phoneEdit.setRawInputType(InputType.TYPE_NULL);
                }
                phoneEdit.onTouchEvent(event);
                phoneEdit.setInputType(inType);
                return true;
            }
        });
        bindKeypad(view);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 18sp while the field is empty and 25sp once any character is present, e.g. the
                // first keypad digit bumps it to 25sp.
                if (s.length() == 0) {
                    phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                } else {
                    phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);
                }
                onPhoneChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        View.OnClickListener phoneSelector = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only requests focus when the field does not already have it, so repeated taps do
                // not re-trigger focus handling.
                if (!phoneEdit.hasFocus()) {
                    phoneEdit.requestFocus();
                    phoneEdit.requestFocusFromTouch();
                }
            }
        };
        phoneFrame.setOnClickListener(phoneSelector);
        phoneEdit.setOnClickListener(phoneSelector);
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The flag flips once, on the first loss of focus, and stays set until the mode is
                // toggled. onPhoneChanged then recolours the divider for the new focus state.
                if (!hasFocus) {
                    if (!phoneTouched)
                        phoneTouched = true;
                }
                onPhoneChanged();
            }
        });

        codeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is fetched on every tap. On success the current digits are handed to
                // the country picker along with the profile and settings flag, and the keyboard is
                // hidden first. onEmpty only shows a short toast and leaves the screen as it is.
                ESTApp.instance.auth.loadCountriesList(new CountriesListCallback() {
                    @Override
                    public void onCountriesLoaded(ArrayList<Country> countries) {
                        hideKeyboard();
                        String number = phoneInput.getNumber();
                        getHostActivity().showCountryCodeSelect(countries, userProfile, fromSettings, number, 5, TransitionType.Standard);
                    }

                    @Override
                    public void onEmpty() {
                        Toast.makeText(getHostActivity(), "Ошибка получения стран", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // email
        View.OnClickListener mailSelector = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focusAndSelect(mailEdit);
            }
        };
        mailHint.setOnClickListener(mailSelector);
        mailEdit.setOnClickListener(mailSelector);
        mailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The placeholder shows only when the field is unfocused and empty, and the
                // floating hint label is blanked then. Any other case hides the placeholder and
                // shows the label.
                if (!hasFocus && mailEdit.getText().toString().length() <= 0) {
                    mailPlaceholder.setVisibility(View.VISIBLE);
                    mailHint.setHintText("");
                } else {
                    mailPlaceholder.setVisibility(View.INVISIBLE);
                    mailHint.setHintText("Эл. почта");
                }
                // Gaining focus hooks the keyboard handler to the e-mail field. Losing focus marks
                // the field as touched so later invalid input is shown in the error colour.
                if (hasFocus) {
                    attachKeyboardHandler(mailEdit);
                } else {
                    if (!mailTouched)
                        mailTouched = true;
                }
                onMailChanged();
            }
        });
        mailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onMailChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden before the request so it cannot be pressed again while
                // findPerson is running. onFindError makes it visible again, and so can the next
                // updateActionButtons call.
                registerButton.setVisibility(View.INVISIBLE);
                registerButton.invalidate();
                hideKeyboard();
                submitForm();
            }
        });
        registerButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerButtonPhone.setVisibility(View.INVISIBLE);
                registerButtonPhone.invalidate();
                hideKeyboard();
                submitForm();
            }
        });

        changeModeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips at once, but the layouts only change in updateMode. If the
                // keyboard is showing it is hidden first and onHidden applies the switch through
                // modeChangePending. Otherwise both touched flags are cleared and the switch
                // happens immediately.
                phoneMode = !phoneMode;
                if (ESTApp.instance.keyboardManager.isShown()) {
                    modeChangePending = true;
                    ESTApp.instance.keyboardManager.hide();
                } else {
                    mailTouched = false;
                    phoneTouched = false;
                    updateMode(phoneMode);
                }
            }
        });

        phoneInput = new DigitInputHandler(phoneEdit);
        phoneInput.setCountryCode(Integer.valueOf((int) countryId));

        // Applies the default layout before loadArguments, which may then fill the number and
        // switch forms.
        updateMode(phoneMode);
        loadArguments();

        return view;
    }

    /**
     * A true argument shows the e-mail block and hides the phone frame. The numeric keypad becomes
     * INVISIBLE rather than GONE, so it still takes up space. A false argument shows the phone
     * frame and keypad and moves focus to phoneEdit. The mode field is overwritten here, so this
     * is the single place the mode is applied to the views.
     */
    private void updateMode(boolean isPhoneNumber) {
        phoneMode = isPhoneNumber;
        if (phoneInput != null) {
            onPhoneChanged();
        }
        if (isPhoneNumber) {
            // If the phone field still holds focus when the e-mail form appears, focus moves to
            // the e-mail field and the label replaces the placeholder. Otherwise the empty-field
            // look (placeholder shown, label blank) is used.
            if (phoneEdit.hasFocus()) {
                focusAndSelect(mailEdit);
                mailPlaceholder.setVisibility(View.INVISIBLE);
                mailHint.setHintText("Эл. почта");
            } else {
                mailPlaceholder.setVisibility(View.VISIBLE);
                mailHint.setHintText("");
            }
            changeModeText.setText("ВОЙТИ ЧЕРЕЗ НОМЕР ТЕЛЕФОНА");
            enterEmailLayout.setVisibility(View.VISIBLE);
            phoneFrame.setVisibility(View.GONE);
            numericKeyboard.setVisibility(View.INVISIBLE);
        } else {
            mailPlaceholder.setVisibility(View.INVISIBLE);
            phoneEdit.requestFocus();
            phoneEdit.requestFocusFromTouch();
            changeModeText.setText("ВОЙТИ ЧЕРЕЗ ЭЛ. ПОЧТУ");
            enterEmailLayout.setVisibility(View.GONE);
            phoneFrame.setVisibility(View.VISIBLE);
            numericKeyboard.setVisibility(View.VISIBLE);
        }
    }

    TextView keyText1, keyText2, keyText3, keyText4, keyText5, keyText6, keyText7, keyText8, keyText9, keyText0, keyTextSms, keyTextPhone;
    FrameLayout keyFrame1, keyFrame2, keyFrame3, keyFrame4, keyFrame5, keyFrame6, keyFrame7, keyFrame8, keyFrame9, keyFrame0, keyFrameSms, keyFrameDel;

    /**
     * Wires the custom digit keypad. Each digit frame calls pressDigit with its own value, the
     * delete frame calls deleteDigit, and the SMS key is made INVISIBLE so it keeps its slot in
     * the grid. keyTextPhone only gets the typeface here; no click handler is set for it.
     */
    private void bindKeypad(View view) {
        Typeface thin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);
        keyText1 = (TextView) view.findViewById(R.id.tvKey1);
        keyText2 = (TextView) view.findViewById(R.id.tvKey2);
        keyText3 = (TextView) view.findViewById(R.id.tvKey3);
        keyText4 = (TextView) view.findViewById(R.id.tvKey4);
        keyText5 = (TextView) view.findViewById(R.id.tvKey5);
        keyText6 = (TextView) view.findViewById(R.id.tvKey6);
        keyText7 = (TextView) view.findViewById(R.id.tvKey7);
        keyText8 = (TextView) view.findViewById(R.id.tvKey8);
        keyText9 = (TextView) view.findViewById(R.id.tvKey9);
        keyText0 = (TextView) view.findViewById(R.id.tvKey0);
        keyTextSms = (TextView) view.findViewById(R.id.tvKeySMS);
        keyTextPhone = (TextView) view.findViewById(R.id.tvKeyPhone);

        keyText1.setTypeface(thin);
        keyText2.setTypeface(thin);
        keyText3.setTypeface(thin);
        keyText4.setTypeface(thin);
        keyText5.setTypeface(thin);
        keyText6.setTypeface(thin);
        keyText7.setTypeface(thin);
        keyText8.setTypeface(thin);
        keyText9.setTypeface(thin);
        keyText0.setTypeface(thin);
        keyTextSms.setTypeface(thin);
        keyTextPhone.setTypeface(thin);

        keyFrame1 = (FrameLayout) view.findViewById(R.id.flKey1);
        keyFrame2 = (FrameLayout) view.findViewById(R.id.flKey2);
        keyFrame3 = (FrameLayout) view.findViewById(R.id.flKey3);
        keyFrame4 = (FrameLayout) view.findViewById(R.id.flKey4);
        keyFrame5 = (FrameLayout) view.findViewById(R.id.flKey5);
        keyFrame6 = (FrameLayout) view.findViewById(R.id.flKey6);
        keyFrame7 = (FrameLayout) view.findViewById(R.id.flKey7);
        keyFrame8 = (FrameLayout) view.findViewById(R.id.flKey8);
        keyFrame9 = (FrameLayout) view.findViewById(R.id.flKey9);
        keyFrame0 = (FrameLayout) view.findViewById(R.id.flKey0);
        keyFrameSms = (FrameLayout) view.findViewById(R.id.flKeySMS);
        keyFrameDel = (FrameLayout) view.findViewById(R.id.flKeyDel);

        keyFrame1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pressDigit(1);
            }
        });
        keyFrame2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pressDigit(2);
            }
        });
        keyFrame3.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pressDigit(3);
            }
        });
        keyFrame4.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pressDigit(4);
            }
        });
        keyFrame5.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pressDigit(5);
            }
        });
        keyFrame6.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pressDigit(6);
            }
        });
        keyFrame7.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pressDigit(7);
            }
        });
        keyFrame8.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pressDigit(8);
            }
        });
        keyFrame9.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pressDigit(9);
            }
        });
        keyFrame0.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pressDigit(0);
            }
        });
        keyFrameDel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteDigit();
            }
        });
        keyFrameSms.setVisibility(View.INVISIBLE);
    }

    /**
     * Goes through phoneInput so the handler's mask and country code shape the number.
     * onPhoneChanged is then called explicitly to refresh validity, the divider and the buttons.
     */
    private void pressDigit(int digit)
    {
        phoneInput.appendDigit(digit);
        onPhoneChanged();
    }

    private void deleteDigit()
    {
        phoneInput.deleteLast();
        onPhoneChanged();
    }

    @Override
    protected KeyboardListener createBinder(KeyboardListenerFactory binder) {
        // The register button is the anchor view for keyboard tracking. Only onHidden does any
        // work; the other callbacks are empty.
        binder.setAnchorView(registerButton);
        binder.addListener(new KeyboardListener() {
            @Override
            public void onShowStart() {
            }
            @Override
            public void onShowEnd(int height) {
            }
            @Override
            public void onHideStart() {
            }
            @Override
            public void onHideEnd(int height) {
            }
            @Override
            public void onHidden() {
                // Applies a mode toggle that was deferred while the keyboard was up. The pending
                // flag is cleared on every hide, so a hide with nothing pending changes nothing.
                if (modeChangePending) {
                    mailTouched = false;
                    phoneTouched = false;
                    updateMode(phoneMode);
                }
                modeChangePending = false;
            }
        });
        return super.createBinder(binder);
    }

    /**
     * Reads "userProfile", "wentFromSettings", "resultCountry", "phoneWithoutCode" and
     * "modeIsPhone". An explicit country takes priority. Without one, the country is looked up
     * asynchronously from the auth city, and "phoneWithoutCode" is applied both now and again
     * inside that callback. A missing bundle leaves every default in place.
     */
    private void loadArguments() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            userProfile = arguments.getParcelable("userProfile");
            fromSettings = arguments.getBoolean("wentFromSettings", false);

            Country country = arguments.getParcelable("resultCountry");
            selectedCountry = country;
            if (country != null) {
                countryId = country.getCountryId();
                codeText.setText(selectedCountry.getCountryPhoneCode());
                phoneInput.setCountryCode(Integer.valueOf((int) countryId));
                phoneInput.appendText("");
            } else if (ESTApp.instance.auth != null && ESTApp.instance.auth.getCity() != null) {
                final City city = ESTApp.instance.auth.getCity();
                if (city != null) {
                    ESTApp.instance.auth.loadCountriesSimple(new CountriesListCallback() {
                        @Override
                        public void onCountriesLoaded(ArrayList<Country> countries) {
                            Country foundCountry = null;
                            // The loop does not break, so if several countries share the city's
                            // country id the last one in the list wins.
                            for (Country tmpCountry : countries) {
                                if (tmpCountry.getCountryId() == city.getCountryId()) {
                                    foundCountry = tmpCountry;
                                }
                            }
                            if (foundCountry != null) {
                                selectedCountry = foundCountry;
                                countryId = selectedCountry.getCountryId();
                                codeText.setText(selectedCountry.getCountryPhoneCode());
                                phoneInput.setCountryCode(Integer.valueOf((int) countryId));
                                phoneInput.appendText("");

                                // The saved number is applied again after the country code
                                // changes, with clear() first so the digits are re-entered under
                                // the new code.
                                String number = arguments.getString("phoneWithoutCode");
                                if (number != null && !number.equals("")) {
                                    phoneInput.clear();
                                    phoneInput.appendText(number);
                                }
                            }
                        }

                        @Override
                        public void onEmpty() {
                            System.out.println("FLoginEmail getCountriesNoLoading onGetCountryListFailure()");
                        }
                    });
                }
            }
            String number = arguments.getString("phoneWithoutCode");
            if (number != null && !number.equals("")) {
                phoneInput.clear();
                phoneInput.appendText(number);
            }

            // updateMode(false) shows the phone form, so a true "modeIsPhone" opens the screen in
            // phone entry.
            if (arguments.getBoolean("modeIsPhone", false)) {
                updateMode(false);
            }
        }
    }

    /**
     * The mode link is hidden while the visible field has text. For example, with the e-mail form
     * shown and "a" typed, the link disappears until the field is emptied. At most one submit
     * button is visible: registerButton for the e-mail form, registerButtonPhone for the phone
     * form, and neither unless isSubmitEnabled.
     */
    private void updateActionButtons() {
        boolean hasNumber = !phoneEdit.getText().toString().isEmpty();
        boolean hasEmail = !mailEdit.getText().toString().isEmpty();
        if ((phoneMode && hasEmail) || (!phoneMode && hasNumber)) {
            changeModeFrame.setVisibility(View.INVISIBLE);
        } else {
            changeModeFrame.setVisibility(View.VISIBLE);
        }
        if (isSubmitEnabled()) {
            if (phoneMode) {
                registerButton.setVisibility(View.VISIBLE);
                registerButtonPhone.setVisibility(View.GONE);
            } else {
                registerButton.setVisibility(View.GONE);
                registerButtonPhone.setVisibility(View.VISIBLE);
            }
        } else {
            registerButton.setVisibility(View.GONE);
            registerButtonPhone.setVisibility(View.GONE);
        }
    }

    /**
     * Only the field of the form currently shown counts: mailValid when phoneMode is true,
     * phoneValid when it is false.
     */
    private boolean isSubmitEnabled() {
        return (mailValid && phoneMode) || (phoneValid && !phoneMode);
    }

    /**
     * Divider states: focused and untouched gives 1 (orange). Focused and touched gives 1 if
     * valid, else 2 (error). Unfocused gives 0 if valid, else 2, whether or not the field was
     * touched.
     */
    private void onMailChanged() {
        mailValid = isValidEmail(String.valueOf(mailEdit.getText()));

        updateActionButtons();

        if (mailEdit.hasFocus()) {
            if (!mailTouched) {
                setMailDividerState(1);
            } else {
                if (mailValid) {
                    setMailDividerState(1);
                } else {
                    setMailDividerState(2);
                }
            }
        } else {
            if (mailValid) {
                setMailDividerState(0);
            } else {
                setMailDividerState(2);
            }
        }
    }

    private boolean isValidEmail(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    private void setMailDividerState(int state) {
        setDividerState(mailDivider, state);
    }

    /**
     * Same focus rules as the e-mail field, except that an unfocused invalid number only turns to
     * the error colour once phoneTouched is set. An untouched empty phone field therefore stays
     * neutral.
     */
    private void onPhoneChanged() {
        phoneValid = isValidPhone(String.valueOf(phoneEdit.getText()));
        if (phoneEdit.hasFocus()) {
            if (!phoneTouched) {
                setPhoneDividerState(1);
            } else {
                if (phoneValid) {
                    setPhoneDividerState(1);
                } else {
                    setPhoneDividerState(2);
                }
            }
        } else {
            if (!phoneValid && phoneTouched) {
                setPhoneDividerState(2);
            } else {
                setPhoneDividerState(0);
            }
        }

        updateActionButtons();
    }

    /**
     * With a mask, the handler's completeness alone decides. Without one, the raw field text must
     * be 8 to 16 characters long, so "12345678" passes and "1234567" does not.
     */
    private boolean isValidPhone(String number) {
        return (phoneInput.hasMask() && phoneInput.isComplete()) ||
                (!phoneInput.hasMask() && number.length() >= 8 && number.length() <= 16);
    }

    private void setPhoneDividerState(int state) {
        setDividerState(phoneDivider, state);
    }

    /**
     * 0 is the neutral divider colour, 1 orange, 2 the error colour. Any other value leaves the
     * background unchanged. The buttons are refreshed either way.
     */
    private void setDividerState(View divider, int state) {
        switch (state) {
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

        updateActionButtons();
    }

    @Override
    public void onActionModeStarted(int diff) {
        // Pulls the top frame's bottom margin up by diff. onActionModeStopped adds the same diff
        // back, so calls must come in pairs with equal values to return the original margin.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)topMarginsFrame.getLayoutParams();
        lp.bottomMargin -= diff;
        topMarginsFrame.setLayoutParams(lp);
    }

    @Override
    public void onActionModeStopped(int diff) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)topMarginsFrame.getLayoutParams();
        lp.bottomMargin += diff;
        topMarginsFrame.setLayoutParams(lp);
    }

    @Override
    public void updateTopPadding() {
        // The top padding is offset times scale, truncated to an int. For example, 60 × 1.5 gives
        // 90 px.
        double topOffset = getTopOffset();
        double scale = getScaleFactor();
        topPartLayout.setPadding(0, (int) (topOffset * scale), 0, 0);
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
    public boolean isSideMenuAvailable() {
        return false;
    }

    /**
     * In e-mail mode the trimmed address is the login. In phone mode the login is codeText's text
     * followed by phoneInput.getNumber(). The final copy lets the callbacks reuse exactly what was
     * sent.
     */
    private void submitForm() {
        final String login;
        if (phoneMode) {
            login = mailEdit.getText().toString().trim();
        } else {
            login = codeText.getText().toString() + phoneInput.getNumber();
        }
        ESTApp.instance.auth.findPerson(login, phoneMode, new PersonFindCallback() {
            @Override
            public void onPersonFound(PersonFind result) {
                // A null result is replaced by an empty PersonFind so the login data below can
                // still be attached.
                if (result == null) {
                    result = new PersonFind();
                }
                if (phoneMode) {
                    result.setEmail(login);
                } else {
                    // A phone login also stores countryId via setRating and the displayed code via
                    // setAddress, and the next screen receives all of them.
                    result.setPhone(login);
                    result.setRating(countryId);
                    result.setAddress(codeText.getText().toString());
                }

                // Registered users go to the password login screen. Anyone else goes to
                // registration with the country code (phone mode only), the country id and the
                // last flag set to true.
                if (result.isRegistered()) {
                    getHostActivity().showLoginPass(result, fromSettings, TransitionType.Next);
                } else {
                    String resultNumber = phoneMode ? null : codeText.getText().toString();
                    getHostActivity().showPasswordRegistration(login, resultNumber, countryId, !phoneMode, true);
                }
            }

            @Override
            public void onError(APIError error) {
                // A general error still moves on to registration, with the same arguments as an
                // unregistered result but the last flag set to false.
                String resultNumber = phoneMode ? null : codeText.getText().toString();
                getHostActivity().showPasswordRegistration(login, resultNumber, countryId, !phoneMode, false);
            }

            @Override
            public void onFindError(APIError error) {
                // Brings back the submit button hidden on click, for the form currently shown,
                // then reports the error.
                if (phoneMode) {
                    registerButton.setVisibility(View.VISIBLE);
                } else {
                    registerButtonPhone.setVisibility(View.VISIBLE);
                }
                showApiError(error);
            }
        });
    }

    @Override
    public void goBack()
    {
        hideKeyboard();
        // Returns to settings tab 3 when opened from settings. Otherwise it goes to the profile
        // screen when the auth holds at least one profile, or to the splash screen when it holds
        // none.
        if (fromSettings) {
            getHostActivity().showSettingsTab(3, TransitionType.Back);
        } else if (ESTApp.instance.auth.getProfiles().size() > 0) {
            getHostActivity().showProfile(userProfile, TransitionType.Back);
        } else {
            getHostActivity().showSplash(TransitionType.Back, false);
        }
    }

    @Override
    public boolean isBusy() {
        // Always reports busy, with no state checked.
        return true;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

}
