/*
 * Collects a phone number on an on-screen digit pad and starts verifying it, either by an SMS code
 * or by an incoming call. Key taps go through a DigitInputHandler that edits phoneInput. Each text
 * change, key press, focus change and mode switch runs updateButtons, which rechecks the number,
 * shows one confirm button when it is valid and colours the divider. The country comes from
 * SharedPreferences, then the fragment arguments, or later from the auth city's country. It is
 * written back to preferences before navigating or requesting a code. The confirm buttons run
 * requestCode, which registers the number and then sends either a call request or a language
 * update before handing off to the host activity.
 */
package app.driver.frag;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.callbacks.CountriesListCallback;
import est.auth.callbacks.DualErrorCallback;
import est.auth.callbacks.SimpleResultCallback;
import est.auth.callbacks.StringResultCallback;
import est.auth.payload.CountryPhoneRequest;
import est.auth.payload.LocalizedPhoneRequest;
import est.auth.payload.PhoneLanguageRequest;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.utils.PermissionHelper;
import est.gui.controls.DigitInputHandler;
import est.gui.controls.PreImeEditText;

import java.util.ArrayList;

/**
 * Implements CountriesListCallback itself, so the list requested from the code frame comes back to
 * onCountriesLoaded or onEmpty of this fragment.
 */
public class PhoneFragment extends BaseFragment2 implements CountriesListCallback {

    TextView smsButtonText, phoneButtonText;
    TextView smsTipText, phoneTipText;
    TextView codeText;
    TextView smsKeyLabel, phoneKeyLabel;
    TextView keyLabel1,keyLabel2,keyLabel3,keyLabel4,keyLabel5,keyLabel6,keyLabel7,keyLabel8,keyLabel9,keyLabel0;
    LinearLayout phoneFrame;
    View phoneDivider;
    PreImeEditText phoneInput;
    FrameLayout rootFrame,  topMarginsFrame, contextTipFrame, codeFrame, phoneButton, smsButton;
    FrameLayout frameKey1, frameKey2, frameKey3, frameKey4,frameKeySms,
            frameKey5,frameKey6,frameKey7,frameKey8,frameKey9,frameKey0, frameKeyDel;

    /**
     * Set from the arguments or from the city lookup in restoreCountry and passed on to
     * showConfirmPhone. It stays null when neither source supplies a country.
     */
    public Country selectedCountry;
    /**
     * Becomes true the first time the input loses focus and is never reset here. After that, a
     * focused but invalid number shows the error divider instead of the orange one.
     */
    boolean phoneFocusLost = false;
    /**
     * Cached result of the last updateButtons run. The button handlers read it through
     * phoneIsValid, so it is only current if updateButtons ran after the last edit.
     */
    boolean phoneValid = false;
    /**
     * Default used when preferences hold no saved id. It is narrowed to int every time it is
     * handed to the formatter.
     */
    public long countryId = 643L;
    private DigitInputHandler phoneFormatter;
    /**
     * True shows the call-confirmation button and tip; false shows the SMS ones.
     */
    private boolean phoneMode = true;
    private PermissionHelper permissionHelper = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_phone_add, container, false);

        rootFrame = (FrameLayout) v.findViewById(R.id.root);
        topMarginsFrame = (FrameLayout) v.findViewById(R.id.topMarginsFrame);
        phoneInput = (PreImeEditText) v.findViewById(R.id.etPhone);
        codeText = (TextView) v.findViewById(R.id.tvCode);
        phoneButtonText  = (TextView) v.findViewById(R.id.confirmByPhoneButtonText);
        smsButtonText  = (TextView) v.findViewById(R.id.confirmBySMSButtonText);
        phoneTipText = (TextView) v.findViewById(R.id.contextTipPhone);
        smsTipText = (TextView) v.findViewById(R.id.contextTipSMS);

        phoneFrame = (LinearLayout) v.findViewById(R.id.framePhone);
        codeFrame = (FrameLayout) v.findViewById(R.id.frameCode);
        contextTipFrame = (FrameLayout) v.findViewById(R.id.contextTipLayout);
        phoneButton = (FrameLayout) v.findViewById(R.id.confirmByPhoneButton);
        smsButton = (FrameLayout) v.findViewById(R.id.confirmBySMSButton);

        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.Wingdings2);
        Typeface thin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        phoneInput.setTypeface(thin);
        codeText.setTypeface(thin);
        phoneButtonText.setTypeface(thin);
        smsButtonText.setTypeface(thin);
        phoneTipText.setTypeface(thin);
        smsTipText.setTypeface(thin);

        // Built before any button exists, because both the call button handler and
        // onRequestPermissionsResult go through it.
        permissionHelper = new PermissionHelper(getContext(), rootFrame, this, Manifest.permission.CALL_PHONE, 124);
        phoneDivider = v.findViewById(R.id.dividerPhone);

        // setTextIsSelectable only exists from Honeycomb on. It keeps a cursor and selection in
        // the field without opening an input method; older versions only get focusability.
        int currentVersion = Build.VERSION.SDK_INT;
        if(currentVersion >= Build.VERSION_CODES.HONEYCOMB){
            phoneInput.setTextIsSelectable(true);
        } else {
            phoneInput.setFocusable(true);
        }

        // handle the touch with the input type swapped so the system keyboard stays hidden
        phoneInput.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The original input type is saved first so it can be put back after the touch is
                // forwarded. Returning true consumes the event, so the default handling does not
                // run it a second time with the original type.
                int inputType = phoneInput.getInputType();
                if(Build.VERSION.SDK_INT >= 11)
                    phoneInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
                else
                    phoneInput.setRawInputType(InputType.TYPE_NULL);
                phoneInput.onTouchEvent(event);

                phoneInput.setInputType(inputType);
                return true;
            }
        });

        bindKeys(v);

        // The smaller 18sp size applies only to the empty field. Calling updateButtons here keeps
        // validation in step with every change the formatter makes to the text.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                }
                updateButtons();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Shared by the frame and the field. requestFocusFromTouch also puts the view into
        // touch-mode focus, which a plain requestFocus may not grant.
        View.OnClickListener PhoneFocusListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!phoneInput.hasFocus()) {
                    phoneInput.requestFocus();
                    phoneInput.requestFocusFromTouch();
                }
            }
        };
        phoneFrame.setOnClickListener(PhoneFocusListener);
        phoneInput.setOnClickListener(PhoneFocusListener);

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Latches the first loss of focus. updateButtons then decides the divider colour
                // from the new focus state.
                if ((hasFocus == false) && (phoneFocusLost == false)) {
                    phoneFocusLost = true;
                }
                updateButtons();
            }
        });

        codeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is saved before loading, so a later onCreateView can restore the typed
                // digits and code through restoreState.
                saveState();
                ESTApp.instance.auth.loadCountriesList(PhoneFragment.this);
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveState();
                // Uses the cached flag, which updateButtons keeps current. An invalid number does
                // nothing, and the button is hidden in that case anyway.
                if(phoneIsValid()) {
                    requestCode(false);
                }
            }
        });

        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveState();
                if(phoneIsValid()) {
                    // Proceeds at once only when requestPermission returns true. Otherwise the
                    // call request waits for onRequestPermissionsResult to report success.
                    if(permissionHelper.requestPermission()) {
                        requestCode(true);
                    }
                }
            }
        });

        // The formatter must exist before restoreState and restoreCountry, which both feed it. It
        // first gets the default country so it has a code even when nothing is saved.
        phoneFormatter = new DigitInputHandler(phoneInput);
        phoneFormatter.setCountryCode(Integer.valueOf((int) countryId));
        // The order matters: preferences are read first, restoreCountry then lets the arguments
        // override them, and saveState writes the merged result back.
        restoreState();

        // Because the formatter now exists, this also runs the first updateButtons, which sets the
        // buttons and divider for any restored number.
        setPhoneMode(true);
        restoreCountry();
        saveState();
        phoneInput.requestFocus();
        phoneInput.requestFocusFromTouch();
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper decides whether the result belongs to its request and was granted. Only then
        // does the call flow continue.
        if(permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            requestCode(true);
        }
    }

    private void requestCode(final boolean byCall) {
        LocalizedPhoneRequest localizedPhoneRequest = new LocalizedPhoneRequest();
        localizedPhoneRequest.setLanguage(1);
        final String digits = phoneFormatter.getDigits();
        // Joins the displayed code with the bare digits. For example, code "+7" and digits
        // "12345678" give "+712345678", and that string is used for every later request and for
        // storage.
        final String fullPhone = codeText.getText().toString() + digits;
        localizedPhoneRequest.setPhone(fullPhone);
        localizedPhoneRequest.setCountryId(countryId);

        // The number is registered first. Only after that succeeds is it stored locally and does
        // the flow branch into the call or SMS path.
        ESTApp.instance.auth.requestLocalizedCode(localizedPhoneRequest, new SimpleResultCallback() {
            @Override
            public void onSuccess() {
                ESTApp.instance.storage.savePhone(fullPhone);
                if(byCall) {
                    final CountryPhoneRequest countryPhoneRequest = new CountryPhoneRequest();
                    countryPhoneRequest.setCountryId(countryId);
                    countryPhoneRequest.setPhone(fullPhone);

                    // The string returned on success is handed to the waiting-for-call screen
                    // together with the full number.
                    ESTApp.instance.auth.sendCountryPhone(countryPhoneRequest, new StringResultCallback() {
                        @Override
                        public void onSuccess(String s) {
                            getHostActivity().showWaitingForCall(fullPhone, s, TransitionType.Standard);
                        }

                        @Override
                        public void onError(APIError error) {
                            showInfo("Не удалось запросить подтверждение по звонку"+error.describeStatus());
                        }
                    });
                } else {

                    // The SMS path sets the number's language before moving on. The confirm screen
                    // gets the selected country and the bare digits, not the full number.
                    PhoneLanguageRequest phoneLanguageRequest = new PhoneLanguageRequest();
                    phoneLanguageRequest.setPhone(fullPhone);
                    phoneLanguageRequest.setLanguageId(1);
                    ESTApp.instance.auth.setPhoneLanguage(phoneLanguageRequest, new DualErrorCallback() {
                        @Override
                        public void onSuccess() {
                            ESTApp.instance.storage.resetAttempts(fullPhone);
                            getHostActivity().showConfirmPhone(selectedCountry, digits, TransitionType.Standard);
                        }

                        // The primary error resets the stored attempts and shows the attempt-limit
                        // message. The secondary error goes through the generic API error display
                        // instead.
                        @Override
                        public void onError(APIError error) {
                            ESTApp.instance.storage.resetAttempts(fullPhone);
                            ESTApp.instance.storage.resetAttempts(fullPhone);
                            showInfo("Не удалось отправить смс. Лимит попыток для данного номера исчерпан");
                        }

                        @Override
                        public void onSecondaryError(APIError error) {
                            showApiError(error);
                        }
                    });
                }
            }

            @Override
            public void onError(APIError error) {
                // Failure to register the number ends the flow here; neither the call path nor the
                // SMS path starts.
                showInfo("Не удалось добавить номер"+error.describeStatus());
            }
        });
    }

    /**
     * Binds the on-screen pad. Ten frames each append their own digit, the SMS frame switches
     * confirmation mode instead of typing, and the delete frame removes a digit. The SMS and phone
     * labels sit on the same switch key, and setPhoneMode shows only one of them.
     */
    private void bindKeys(View v) {

        Typeface light = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        keyLabel1 = (TextView) v.findViewById(R.id.tvKey1);
        keyLabel2 = (TextView) v.findViewById(R.id.tvKey2);
        keyLabel3 = (TextView) v.findViewById(R.id.tvKey3);
        keyLabel4 = (TextView) v.findViewById(R.id.tvKey4);
        keyLabel5 = (TextView) v.findViewById(R.id.tvKey5);
        keyLabel6 = (TextView) v.findViewById(R.id.tvKey6);
        keyLabel7 = (TextView) v.findViewById(R.id.tvKey7);
        keyLabel8 = (TextView) v.findViewById(R.id.tvKey8);
        keyLabel9 = (TextView) v.findViewById(R.id.tvKey9);
        keyLabel0 = (TextView) v.findViewById(R.id.tvKey0);
        smsKeyLabel = (TextView) v.findViewById(R.id.tvKeySMS);
        phoneKeyLabel = (TextView) v.findViewById(R.id.tvKeyPhone);

        keyLabel1.setTypeface(light);
        keyLabel2.setTypeface(light);
        keyLabel3.setTypeface(light);
        keyLabel4.setTypeface(light);
        keyLabel5.setTypeface(light);
        keyLabel6.setTypeface(light);
        keyLabel7.setTypeface(light);
        keyLabel8.setTypeface(light);
        keyLabel9.setTypeface(light);
        keyLabel0.setTypeface(light);
        smsKeyLabel.setTypeface(light);
        phoneKeyLabel.setTypeface(light);

        frameKey1 = (FrameLayout) v.findViewById(R.id.flKey1);
        frameKey2 = (FrameLayout) v.findViewById(R.id.flKey2);
        frameKey3 = (FrameLayout) v.findViewById(R.id.flKey3);
        frameKey4 = (FrameLayout) v.findViewById(R.id.flKey4);
        frameKey5 = (FrameLayout) v.findViewById(R.id.flKey5);
        frameKey6 = (FrameLayout) v.findViewById(R.id.flKey6);
        frameKey7 = (FrameLayout) v.findViewById(R.id.flKey7);
        frameKey8 = (FrameLayout) v.findViewById(R.id.flKey8);
        frameKey9 = (FrameLayout) v.findViewById(R.id.flKey9);
        frameKey0 = (FrameLayout) v.findViewById(R.id.flKey0);
        frameKeySms = (FrameLayout) v.findViewById(R.id.flKeySMS);
        frameKeyDel = (FrameLayout) v.findViewById(R.id.flKeyDel);

        frameKey1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(1);
            }
        });
        frameKey2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(2);
            }
        });
        frameKey3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(3);
            }
        });
        frameKey4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(4);
            }
        });
        frameKey5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(5);
            }
        });
        frameKey6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(6);
            }
        });
        frameKey7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(7);
            }
        });
        frameKey8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(8);
            }
        });
        frameKey9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(9);
            }
        });
        frameKey0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(0);
            }
        });
        frameKeySms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMode();
            }
        });
        frameKeyDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDelete();
            }
        });
    }

    /**
     * The formatter edits the field, which also fires the TextWatcher, so validation runs again
     * after each key.
     */
    private void pressDigit(int digit) {
        phoneFormatter.appendDigit(digit);
        updateButtons();
    }

    private void pressDelete() {
        // Removing a digit can make a valid number invalid, so the buttons and divider are
        // refreshed right away.
        phoneFormatter.deleteDigit();
        updateButtons();
    }

    /**
     * Flips between call and SMS confirmation. setPhoneMode already refreshes the buttons, and
     * this refreshes them once more after the labels change.
     */
    private void toggleMode() {
        if (phoneMode) {
            setPhoneMode(false);
        } else {
            setPhoneMode(true);
        }
        updateButtons();
    }

    /**
     * Fragment arguments override what restoreState loaded. A country under "resultCountry" is
     * applied right away. Without one, the country of the auth module's current city is looked up
     * asynchronously. Any "phoneWithoutCode" is then typed into the formatter.
     */
    private void restoreCountry() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedCountry = bundle.getParcelable("resultCountry");

            // разбираемся с кодом страны
            if (selectedCountry != null) {
                // The formatter is given the new code and then fed empty text, before any saved
                // digits are entered.
                countryId = selectedCountry.getCountryId();
                codeText.setText(selectedCountry.getCountryPhoneCode());
                phoneFormatter.setCountryCode(Integer.valueOf((int) countryId));
                phoneFormatter.enterText("");

            } else if(ESTApp.instance.auth != null && ESTApp.instance.auth.getCity() != null) {
                final City city = ESTApp.instance.auth.getCity();
                if (city != null) {
                    // Asynchronous: the match is applied only when the list arrives. If several
                    // countries share the city's id, the last one in the list wins.
                    ESTApp.instance.auth.loadCountriesSimple(new CountriesListCallback() {
                        @Override
                        public void onCountriesLoaded(ArrayList<Country> countries) {
                            Country temp = null;
                            for (Country c : countries) {
                                if (c.getCountryId() == city.getCountryId()) {
                                    temp = c;
                                }
                            }
                            if(temp != null) {
                                selectedCountry = temp;
                                countryId = selectedCountry.getCountryId();
                                codeText.setText(selectedCountry.getCountryPhoneCode());
                                phoneFormatter.setCountryCode(Integer.valueOf((int) countryId));
                                phoneFormatter.enterText("");
                                // Applied again inside the callback, because the synchronous copy
                                // below ran before this callback's empty enterText.
                                String phoneC = bundle.getString("phoneWithoutCode");
                                if(phoneC != null && !phoneC.equals("")){
                                    phoneFormatter.clear();
                                    phoneFormatter.enterText(phoneC);
                                }
                            }
                        }

                        @Override
                        public void onEmpty() {
                            // With no countries the fragment keeps whatever country it already
                            // had; the failure is only logged.
                            System.out.println("FLoginEmail getCountriesNoLoading onGetCountryListFailure()");
                        }
                    });
                }
            }

            // Runs for every branch right after the synchronous country handling. clear comes
            // before enterText so the new digits do not add to the old ones.
            String phoneC = bundle.getString("phoneWithoutCode");
            if(phoneC != null && !phoneC.equals("")){
                phoneFormatter.clear();
                phoneFormatter.enterText(phoneC);
            }
        }
    }

    /**
     * Recomputes validity from the displayed text and drives both buttons and the divider. The raw
     * visibility values are the View constants: 0 visible, 4 invisible (keeps its space), 8 gone.
     */
    private void updateButtons() {
        String phone = String.valueOf(phoneInput.getText());

        phoneValid = isPhoneValid(phone);
        // A valid number shows only the button for the current mode. An invalid number hides both
        // buttons and frees their space.
        if (phoneValid) {
            if (phoneMode) {
                smsButton.setVisibility(4);
                phoneButton.setVisibility(0);
            } else {
                smsButton.setVisibility(0);
                phoneButton.setVisibility(4);
            }
        } else {
            phoneButton.setVisibility(8);
            smsButton.setVisibility(8);
        }

        // Focused and never left: orange even while invalid. Focused after a first loss: orange
        // only if valid, else error. Unfocused: neutral if valid, else error. For example, typing
        // three digits and leaving the field gives the error colour, which stays after returning
        // until the number is valid.
        if (phoneInput.hasFocus()) {
            if (!phoneFocusLost) {
                setDividerState(1);
            } else if (phoneValid) {
                setDividerState(1);
            } else {
                setDividerState(2);
            }
        } else if (phoneValid) {
            setDividerState(0);
        } else {
            setDividerState(2);
        }
    }

    /**
     * Masked numbers must fill their mask. Unmasked numbers pass on the displayed length, 8 to 16
     * inclusive, counting any characters the formatter inserts. For example, 7 characters fail and
     * 8 pass.
     */
    private boolean isPhoneValid(String phone){
        boolean valGoodRu = phoneFormatter.hasMask() && phoneFormatter.isComplete();
        boolean valGoodByLen = !phoneFormatter.hasMask() && phone.length() >= 8 && phone.length() <= 16;

        return (valGoodRu ||  valGoodByLen);
    }

    private void setDividerState(int dividerState) {
        setDividerColor(phoneDivider, dividerState);
    }

    /**
     * States 0, 1 and 2 map to neutral, orange and error colours. Any other value leaves the
     * background unchanged but still calls onDividerChanged.
     */
    private void setDividerColor(View inputView, int dividerState) {
        switch (dividerState) {
            case 0:
                inputView.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
                break;
            case 1:
                inputView.setBackgroundResource(R.color.color_est_orange);
                break;
            case 2:
                inputView.setBackgroundResource(R.color.color_registration_divider_error);
                break;
        }
        onDividerChanged();
    }

    /**
     * updateButtons reads phoneFormatter, so that call is skipped while the formatter is null. In
     * phone mode the switch key shows the SMS label, and the reverse in SMS mode.
     */
    private void setPhoneMode(boolean phoneMode) {
        this.phoneMode = phoneMode;
        if (phoneFormatter != null) {
            updateButtons();
        }
        if (phoneMode) {
            smsKeyLabel.setVisibility(View.VISIBLE);
            phoneKeyLabel.setVisibility(View.INVISIBLE);
            phoneTipText.setVisibility(View.VISIBLE);
            smsTipText.setVisibility(View.INVISIBLE);
        } else {
            smsKeyLabel.setVisibility(View.INVISIBLE);
            phoneKeyLabel.setVisibility(View.VISIBLE);
            phoneTipText.setVisibility(View.INVISIBLE);
            smsTipText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shrinks the bottom margin by the reported height. onActionModeStopped adds the same amount
     * back, so the two calls must come in pairs for the layout to return to its original margin.
     */
    @Override
    public void onActionModeStarted(int height) {
        LinearLayout.LayoutParams tmpLayoutParams = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();
        tmpLayoutParams.bottomMargin -= height;
        topMarginsFrame.setLayoutParams(tmpLayoutParams);

        System.out.println("Off "+height);

    }

    @Override
    public void onActionModeStopped(int height) {
        LinearLayout.LayoutParams tmpLayoutParams = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();
        tmpLayoutParams.bottomMargin += height;
        topMarginsFrame.setLayoutParams(tmpLayoutParams);

        System.out.println("On "+height);
    }

    private void onDividerChanged() {

    }

    /**
     * Returns the flag from the last updateButtons run; validity is not recomputed here.
     */
    private boolean phoneIsValid() {
        return  phoneValid ;
    }

    /**
     * Always reports busy, whatever the input state.
     */
    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new PhoneFragment();
    }

    /**
     * Saves the number and hides the keyboard before leaving. The side menu is closed only when
     * the host is attached and the menu is open.
     */
    @Override
    public void goBack() {
        saveState();
        hideKeyboard();

        if(getHostActivity() != null && (ESTApp.instance.sideMenu.opened))
            ESTApp.instance.sideMenu.close(50);
    }

    /**
     * Hides the keyboard before handing the list to the host's country-code screen.
     */
    @Override
    public void onCountriesLoaded(ArrayList<Country> countries) {
        hideKeyboard();
        getHostActivity().showCountryCodes(countries, 3, TransitionType.Standard);
    }

    @Override
    public void applyOrientation() {
        (getHostActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Called when the country list from the code frame comes back empty; it only shows a short
     * toast.
     */
    @Override
    public void onEmpty() {
        Toast.makeText(getHostActivity(), "Ошибка получения стран", Toast.LENGTH_SHORT).show();

    }

    /**
     * commit writes synchronously, so the values are stored before any navigation that follows.
     * The keys match those read by restoreState.
     */
    protected void saveState() {
        SharedPreferences saved = getHostActivity().getSharedPreferences("regScreenSavedData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = saved.edit();
        edit.putString("reg_saved_phone_code", codeText.getText().toString());
        edit.putString("reg_saved_phone", phoneFormatter.getDigits());
        edit.putLong("reg_saved_country_id", countryId);
        edit.commit();
    }

    /**
     * The saved country id defaults to the current field, so with nothing stored the default
     * stays. The code text is replaced only when something non-empty was saved. A saved number is
     * entered after empty text, in the same order restoreCountry uses.
     */
    protected void restoreState() {
        SharedPreferences saved = getHostActivity().getSharedPreferences("regScreenSavedData", Activity.MODE_PRIVATE);
        String phoneCode = saved.getString("reg_saved_phone_code", "");
        String phone = saved.getString("reg_saved_phone", "");
        countryId = saved.getLong("reg_saved_country_id", countryId);
        phoneFormatter.setCountryCode(Integer.valueOf((int) countryId));
        if (phoneCode.length() > 0) {
            codeText.setText(phoneCode);
        }
        if (phone.length() > 0) {
            phoneFormatter.enterText("");
            phoneFormatter.enterText(phone);
        }
    }
}
