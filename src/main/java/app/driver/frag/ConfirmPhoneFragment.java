/*
 * Runs a phone-confirmation screen. The user types a phone number on an on-screen keypad, can pick
 * a country, asks for confirmation by call or by SMS, then types a four-digit code that is sent
 * for checking. Keypad presses go through inputDigit and deleteDigit to the DigitInputHandler
 * chosen by focusedCodeIndex (0 for the phone field, 1 to 4 for the code fields), and each edit
 * ends in updateState, which recomputes phoneValid, divider colours and which confirm buttons
 * show. phoneStep switches between call mode and SMS-code mode, and a repeating resend timer and a
 * one-shot clear timer update the view from background threads through runOnUi. Country and number
 * are kept in SharedPreferences so they survive a trip to the country picker, and verification
 * results come back through the MultiCallback methods this fragment implements.
 */
package app.driver.frag;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CountriesListCallback;
import est.auth.callbacks.DualErrorCallback;
import est.auth.callbacks.MultiCallback;
import est.auth.callbacks.SimpleResultCallback;
import est.auth.callbacks.StringResultCallback;
import est.auth.payload.CountryPhoneRequest;
import est.auth.payload.LocalizedPhoneRequest;
import est.auth.payload.PhoneCodeRequest;
import est.auth.payload.PhoneLanguageRequest;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.utils.PermissionHelper;
import est.gui.controls.ConfirmCodeEditText;
import est.gui.controls.DigitInputHandler;
import est.gui.listeners.CodeFieldListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own MultiCallback, so verifyPhoneCode reports back into onError, onConfirmed,
 * handleMessage and the other callbacks below. It is also the CodeFieldListener of the four code
 * fields, which call clearField and setFocusedField with indices 1 to 4.
 */
public class ConfirmPhoneFragment extends BaseFragment2 implements MultiCallback,
        CodeFieldListener {

    /**
     * Divider state for the error colour in setDividerColor; the other two states are written as
     * the literals 0 (idle colour) and 1 (orange, focused).
     */
    private static final int FIELD_ERROR_STATE = 2;
    /**
     * Milliseconds: the period of the resend timer and the delay of the one-shot clear timer.
     */
    private static final long ONE_SECOND = 1000L;
    /**
     * Seconds, compared with storage.getSecondsLeft in ResendVisibilityTask; unlike ONE_SECOND it
     * is not a millisecond value.
     */
    private static final int ONE_MINUTE = 60;
    /**
     * Preferences file and keys shared by saveData and restoreSavedData; both must use the same
     * names or restored values come back empty.
     */
    private static final String PREFERENCES_FILE_NAME = "regScreenSavedData";
    private static final String SAVED_COUNTRY_CODE = "reg_saved_phone_code";
    private static final String SAVED_PHONE = "reg_saved_phone";
    private static final String SAVED_COUNTRY_ID = "reg_saved_country_id";
    /**
     * Argument keys read by applyArguments: a Parcelable Country and the number typed without its
     * country prefix.
     */
    private static final String ARG_COUNTRY = "resultCountry";
    private static final String ARG_PHONE = "phoneWithoutCode";

    /**
     * Replaced by each startResendTimer call and cancelled by stopResendTimer; onCreateView ends
     * with startResendTimer, so it is set before any of this view's click handlers can run.
     */
    protected Timer resendTimer;
    protected ResendVisibilityTask resendTask;
    /**
     * Holds the one-shot timer made by scheduleCodeClear; the previous one is cancelled each time
     * a new one is made.
     */
    private Timer clearTimer;

    /**
     * phoneController serves focusedCodeIndex 0 and codeController1 to codeController4 serve
     * indices 1 to 4; inputDigit and deleteDigit choose among them by that index.
     */
    private DigitInputHandler phoneController;
    private DigitInputHandler codeController1;
    private DigitInputHandler codeController2;
    private DigitInputHandler codeController3;
    private DigitInputHandler codeController4;

    /**
     * An asterisk is shown over each code field while it is empty and hidden once it holds a
     * digit; the dividers under the code fields are coloured by setFocusedField and
     * markPhoneError.
     */
    ImageView asterisk1;
    ImageView asterisk2;
    ImageView asterisk3;
    ImageView asterisk4;
    View divider1;
    View divider2;
    View divider3;
    View divider4;

    /**
     * Контрол ссылка на корневой контейнер фрагмента
     */
    FrameLayout rootFrame;

    /**
     * Контрол поле ввода телефона
     */
    EditText phoneInput;

    /**
     * Контрол кнопка подтверждения кода по телефону
     */
    FrameLayout confirmByPhoneButton;

    /**
     * Контрол кнопка подтверждения кода по СМС
     */
    FrameLayout confirmBySmsButton;

    /**
     * Shown only in SMS mode; setPhoneMode makes it invisible in call mode and visible otherwise.
     */
    FrameLayout confirmBySmsFrame;

    /**
     * Контрол код страны для поиска
     */
    TextView codeText;

    /**
     * Контрол метка кнопки подтверждения кода по телефону
     */
    TextView confirmByPhoneText;

    /**
     * Контрол метка кнопки подтверждения кода по СМС
     */
    TextView confirmBySmsText;

    /**
     * Контрол метка подсказки для ввода телефона
     */
    TextView contextTipPhone;

    /**
     * Контрол метка подсказки для подтверждения по СМС
     */
    TextView contextTipSms;

    /**
     * Контейнер ввода телефона
     */
    LinearLayout phoneFrame;

    /**
     * Контейнер кода страны для поиска
     */
    FrameLayout codeFrame;

    /**
     * Контейнер блока подтверждения телефона
     */
    LinearLayout confirmPhoneLayout;

    /**
     * Контейнер блока подтверждения кнопкой СМС
     */
    FrameLayout confirmPhoneBlock;

    /**
     * Контейнер подсказки
     */
    FrameLayout contextTipFrame;

    /**
     * Контрол метка кнопки повторной отправки кода
     */
    TextView resendCodeButton;

    /**
     * Контрол текст повторной отправки кода
     */
    TextView resendCodeText;

    /**
     * Контрол метка кнопки продолжения без подтверждения
     */
    TextView passWithoutConfirmText;

    /**
     * Контрол кнопка повторной отправки кода
     */
    FrameLayout resendCodeFrame;

    /**
     * Контрол кнопка продолжения без подтверждения
     */
    FrameLayout passWithoutConfirmButton;

    /**
     * Underline of the phone field; only updateState, through setPhoneDividerState, sets its
     * colour.
     */
    View phoneDivider;

    /**
     * Single-digit code fields; submitCodeIfComplete joins their text in the order 1, 2, 3, 4.
     */
    ConfirmCodeEditText codeInput1;
    ConfirmCodeEditText codeInput2;
    ConfirmCodeEditText codeInput3;
    ConfirmCodeEditText codeInput4;

    /**
     * Tap targets of the on-screen keypad, wired in initKeypad.
     */
    FrameLayout keyFrame1;
    FrameLayout keyFrame2;
    FrameLayout keyFrame3;
    FrameLayout keyFrame4;
    FrameLayout keyFrame5;
    FrameLayout keyFrame6;
    FrameLayout keyFrame7;
    FrameLayout keyFrame8;
    FrameLayout keyFrame9;
    FrameLayout keyFrame0;
    FrameLayout keySmsFrame;
    FrameLayout keyDelFrame;

    /**
     * Keypad labels; setPhoneMode shows keySmsText in call mode and keyPhoneText in SMS mode, both
     * on the toggle key.
     */
    TextView key1Text;
    TextView key2Text;
    TextView key3Text;
    TextView key4Text;
    TextView key5Text;
    TextView key6Text;
    TextView key7Text;
    TextView key8Text;
    TextView key9Text;
    TextView key0Text;
    TextView keySmsText;
    TextView keyPhoneText;

    /**
     * phoneFocusLost becomes true the first time the phone field loses focus and stays true;
     * before that, updateState keeps the divider orange while the field is focused even if the
     * number is too short. phoneValid is recomputed by each updateState and gates the confirm
     * buttons and resendCode.
     */
    boolean phoneFocusLost = false;
    boolean phoneValid = false;

    /**
     * countryId starts at 643, is then overwritten by the saved value in restoreSavedData and by a
     * Country argument in applyArguments; it goes into the requests and, cast to int, into
     * DigitInputHandler.setCountryCode.
     */
    public Country selectedCountry;
    public long countryId = 643;

    /**
     * 0 means the phone field, 1 to 4 the code fields; only setFocusedField changes it.
     */
    private int focusedCodeIndex = 0;

    /**
     * awaitingCodeResult is set when a code is submitted, and handleMessage ignores messages while
     * it is false.
     */
    private PermissionHelper permissionHelper = null;
    private boolean awaitingCodeResult = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; the returned view is attached by the
        // fragment framework.
        View view = inflater.inflate(R.layout.f_confirm_phone, container, false);
        rootFrame = (FrameLayout) view.findViewById(R.id.root);
        phoneInput = (EditText) view.findViewById(R.id.etPhone);
        codeText = (TextView) view.findViewById(R.id.tvCode);
        confirmByPhoneText = (TextView) view.findViewById(R.id.confirmByPhoneButtonText);
        confirmBySmsText = (TextView) view.findViewById(R.id.confirmBySMSButtonText);
        contextTipPhone = (TextView) view.findViewById(R.id.contextTipPhone);
        contextTipSms = (TextView) view.findViewById(R.id.contextTipSMS);
        phoneFrame = (LinearLayout) view.findViewById(R.id.framePhone);
        codeFrame = (FrameLayout) view.findViewById(R.id.frameCode);
        confirmPhoneLayout = (LinearLayout) view.findViewById(R.id.llConfirmPhone);
        confirmPhoneBlock = (FrameLayout) view.findViewById(R.id.flConfirmPhoneBlock);
        contextTipFrame = (FrameLayout) view.findViewById(R.id.contextTipLayout);
        resendCodeButton = (TextView) view.findViewById(R.id.tvResendCodeButton);
        resendCodeText = (TextView) view.findViewById(R.id.tvResendCodeText);
        passWithoutConfirmText = (TextView) view.findViewById(R.id.tvPassWithoutConfirmButton);
        resendCodeFrame = (FrameLayout) view.findViewById(R.id.resendCodeButton);
        passWithoutConfirmButton = (FrameLayout) view.findViewById(R.id.passWithoutConfirmButton);
        confirmByPhoneButton = (FrameLayout) view.findViewById(R.id.confirmByPhoneButton);
        confirmBySmsButton = (FrameLayout) view.findViewById(R.id.confirmBySMSButton);
        confirmBySmsFrame = (FrameLayout) view.findViewById(R.id.confirmBySMSButtonFrame);
        codeInput1 = (ConfirmCodeEditText) view.findViewById(R.id.etConfirmationCode1);
        codeInput2 = (ConfirmCodeEditText) view.findViewById(R.id.etConfirmationCode2);
        codeInput3 = (ConfirmCodeEditText) view.findViewById(R.id.etConfirmationCode3);
        codeInput4 = (ConfirmCodeEditText) view.findViewById(R.id.etConfirmationCode4);


        // The helper handles the CALL_PHONE request with request code 124; its result comes back
        // through onRequestPermissionsResult.
        permissionHelper = new PermissionHelper(getContext(), rootFrame, this, Manifest.permission.CALL_PHONE, 124);


        // The regular face is used for the resend and skip labels, the thin face for the other
        // texts set here.
        Typeface pfsqsRegular = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
        Typeface pfsqsThin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.Wingdings2);


        phoneInput.setTypeface(pfsqsThin);
        codeText.setTypeface(pfsqsThin);
        contextTipPhone.setTypeface(pfsqsThin);
        contextTipSms.setTypeface(pfsqsThin);
        confirmByPhoneText.setTypeface(pfsqsThin);
        confirmBySmsText.setTypeface(pfsqsThin);
        resendCodeButton.setTypeface(pfsqsRegular);
        passWithoutConfirmText.setTypeface(pfsqsRegular);
        codeInput1.setTypeface(pfsqsThin);
        codeInput2.setTypeface(pfsqsThin);
        codeInput3.setTypeface(pfsqsThin);
        codeInput4.setTypeface(pfsqsThin);



        phoneDivider = view.findViewById(R.id.dividerPhone);
        asterisk1 = (ImageView) view.findViewById(R.id.ivAsterisk1);
        asterisk2 = (ImageView) view.findViewById(R.id.ivAsterisk2);
        asterisk3 = (ImageView) view.findViewById(R.id.ivAsterisk3);
        asterisk4 = (ImageView) view.findViewById(R.id.ivAsterisk4);
        divider1 = view.findViewById(R.id.vDivider1);
        divider2 = view.findViewById(R.id.vDivider2);
        divider3 = view.findViewById(R.id.vDivider3);
        divider4 = view.findViewById(R.id.vDivider4);

        // At this point countryId still holds its initial value; restoreSavedData and
        // applyArguments later set the country again on phoneController only.
        phoneController = new DigitInputHandler(phoneInput);
        phoneController.setCountryCode((int) countryId);
        // Focus starts in the phone field, but onViewCreated afterwards moves focus and
        // focusedCodeIndex to code field 1.
        phoneInput.requestFocus();
        phoneInput.requestFocusFromTouch();

        codeController1 = new DigitInputHandler(codeInput1);
        codeController1.setCountryCode((int) countryId);
        codeController2 = new DigitInputHandler(codeInput2);
        codeController2.setCountryCode((int) countryId);
        codeController3 = new DigitInputHandler(codeInput3);
        codeController3.setCountryCode((int) countryId);
        codeController4 = new DigitInputHandler(codeInput4);
        codeController4.setCountryCode((int) countryId);

        // Returning true consumes the touch, so the field's own touch handling does not run; focus
        // is moved with setFocusedField(0, false), which also puts the cursor at the end. The
        // input type is saved, swapped to a raw type around the focus change, then restored.
        phoneInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int inputType = phoneInput.getInputType();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    phoneInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    phoneInput.setRawInputType(InputType.TYPE_NULL);
                }
                setFocusedField(0, false);
                phoneInput.setInputType(inputType);
                return true;
            }
        });


        // Each text change resizes the field (16 sp while empty, 25 sp once it holds text) and
        // reruns updateState, so validity, divider colour and button visibility follow every
        // keypad press.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                }
                updateState();
            }
        });


        // Shared by the frame and the field; it only asks for focus when the field does not
        // already have it.
        OnClickListener phoneClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!phoneInput.hasFocus()) {
                    phoneInput.requestFocus();
                    phoneInput.requestFocusFromTouch();
                }
            }
        };
        phoneFrame.setOnClickListener(phoneClickListener);
        phoneInput.setOnClickListener(phoneClickListener);

        // The cursor is shown only while focused; the first loss of focus sets phoneFocusLost,
        // after which updateState may paint the divider red even while the field has focus.
        phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneInput.setCursorVisible(true);
                } else {
                    phoneInput.setCursorVisible(false);
                    if (!phoneFocusLost) {
                        phoneFocusLost = true;
                    }
                }
                updateState();
            }
        });



        // Tapping the country-code area saves the current input and loads the country list.
        codeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCountryPicker();
            }
        });


        // The four code watchers differ only in which asterisk they toggle and where focus goes
        // next; the fourth field moves focus nowhere.
        codeInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Length 0 is reached both by deleting and by the clear() in afterTextChanged
                // below, so the asterisk briefly comes back during trimming.
                if (charSequence.length() == 0) {
                    codeInput1.setGravity(Gravity.LEFT);
                    asterisk1.setVisibility(View.VISIBLE);
                } else if (charSequence.length() == 1) {
                    asterisk1.setVisibility(View.INVISIBLE);
                    codeInput1.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Any field that completes the set submits, not only the last one: with fields
                    // 1, 3 and 4 already filled, typing into field 2 moves focus to 3 and
                    // submitCodeIfComplete sends the code.
                    setFocusedField(2, true);
                    submitCodeIfComplete();
                }
            }

            // If the field holds two or more characters, only the first one is kept, so "57"
            // becomes "5". The clear() and append() calls re-enter this watcher. onTextChanged
            // therefore runs again, first for the empty text and then for the single character,
            // which advances focus and calls submitCodeIfComplete.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    Character c = editable.charAt(0);
                    editable.clear();
                    editable.append(c);
                }
            }
        });

        codeInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same as the first field, but a new digit moves focus on to field 3.
                if (charSequence.length() == 0) {
                    codeInput2.setGravity(Gravity.LEFT);
                    asterisk2.setVisibility(View.VISIBLE);
                } else if (charSequence.length() == 1) {
                    asterisk2.setVisibility(View.INVISIBLE);
                    codeInput2.setGravity(Gravity.CENTER_HORIZONTAL);
                    setFocusedField(3, true);
                    submitCodeIfComplete();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same trimming of extra characters as in the first field's watcher.
                if (editable.length() >= 2) {
                    Character c = editable.charAt(0);
                    editable.clear();
                    editable.append(c);
                }
            }
        });

        codeInput3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same as the first field, but a new digit moves focus on to field 4.
                if (charSequence.length() == 0) {
                    codeInput3.setGravity(Gravity.LEFT);
                    asterisk3.setVisibility(android.view.View.VISIBLE);
                } else if (charSequence.length() == 1) {
                    asterisk3.setVisibility(android.view.View.INVISIBLE);
                    codeInput3.setGravity(Gravity.CENTER_HORIZONTAL);
                    setFocusedField(4, true);
                    submitCodeIfComplete();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    Character c = editable.charAt(0);
                    editable.clear();
                    editable.append(c);
                }
            }
        });

        codeInput4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Last field: a new digit only tries to submit, focus stays here.
                if (charSequence.length() == 0) {
                    codeInput4.setGravity(Gravity.LEFT);
                    asterisk4.setVisibility(android.view.View.VISIBLE);
                } else if (charSequence.length() == 1) {
                    asterisk4.setVisibility(android.view.View.INVISIBLE);
                    codeInput4.setGravity(Gravity.CENTER_HORIZONTAL);
                    submitCodeIfComplete();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    Character c = editable.charAt(0);
                    editable.clear();
                    editable.append(c);
                }
            }
        });

        // Each field is given its 1-based index and this fragment as listener; the indices match
        // those that clearField and setFocusedField accept.
        codeInput1.setFieldListener(1, this);
        codeInput2.setFieldListener(2, this);
        codeInput3.setFieldListener(3, this);
        codeInput4.setFieldListener(4, this);

        // Same touch handling as the phone field, but focusing with animate set to true, which
        // puts the cursor at position 0 of a filled field.
        codeInput1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int inputType = codeInput1.getInputType();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    codeInput1.setRawInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    codeInput1.setRawInputType(InputType.TYPE_NULL);
                }
                setFocusedField(1, true);
                codeInput1.setInputType(inputType);
                return true;
            }
        });

        codeInput2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int inputType = codeInput2.getInputType();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    codeInput2.setRawInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    codeInput2.setRawInputType(InputType.TYPE_NULL);
                }
                setFocusedField(2, true);
                codeInput2.setInputType(inputType);
                return true;
            }
        });

        codeInput3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int inputType = codeInput3.getInputType();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    codeInput3.setRawInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    codeInput3.setRawInputType(InputType.TYPE_NULL);
                }
                setFocusedField(3, true);
                codeInput3.setInputType(inputType);
                return true;
            }
        });

        codeInput4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int inputType = codeInput4.getInputType();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    codeInput4.setRawInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    codeInput4.setRawInputType(InputType.TYPE_NULL);
                }
                setFocusedField(4, true);
                codeInput4.setInputType(inputType);
                return true;
            }
        });



        // Each code field shows its cursor only while it has focus.
        codeInput1.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeInput1.setCursorVisible(true);
                } else {
                    codeInput1.setCursorVisible(false);
                }
            }
        });

        codeInput2.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeInput2.setCursorVisible(true);
                } else {
                    codeInput2.setCursorVisible(false);
                }
            }
        });

        codeInput3.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeInput3.setCursorVisible(true);
                } else {
                    codeInput3.setCursorVisible(false);
                }
            }
        });

        codeInput4.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeInput4.setCursorVisible(true);
                } else {
                    codeInput4.setCursorVisible(false);
                }
            }
        });







        // On API 11 and later the fields are made selectable; on older versions they are only made
        // focusable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            phoneInput.setTextIsSelectable(true);
            codeInput1.setTextIsSelectable(true);
            codeInput2.setTextIsSelectable(true);
            codeInput3.setTextIsSelectable(true);
            codeInput4.setTextIsSelectable(true);
        } else {
            phoneInput.setFocusable(true);
            codeInput1.setFocusable(true);
            codeInput2.setFocusable(true);
            codeInput3.setFocusable(true);
            codeInput4.setFocusable(true);
        }
        // Code-field cursors start hidden; the focus listeners above turn them on and off.
        codeInput1.setCursorVisible(false);
        codeInput2.setCursorVisible(false);
        codeInput3.setCursorVisible(false);
        codeInput4.setCursorVisible(false);



        setupEditTexts(rootFrame);

        // resendCode checks phoneValid itself and shows an error if the number is too short.
        resendCodeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendCode();
            }
        });


        // Taps do nothing while phoneValid is false, that is while the phone text is not 8 to 16
        // characters long.
        confirmByPhoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneValid) {
                    confirmByPhone();
                }
            }
        });

        confirmBySmsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneValid) {
                    confirmBySms();
                }
            }
        });

        // Stops the repeating resend refresh before leaving for the main screen without
        // confirming.
        passWithoutConfirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopResendTimer();
                getHostActivity().showMainScreen(TransitionType.Standard);
            }
        });





        // Must run before setPhoneMode below, which changes keySmsText and keyPhoneText; those are
        // only assigned in initKeypad.
        initKeypad(view);

        // Order matters: saved values are loaded first, arguments (such as a country just picked)
        // override them, and the merged result is written back so the next restore sees it.
        restoreSavedData();
        applyArguments();
        saveData();

        // phoneController already exists here, so setPhoneMode also runs updateState.
        setPhoneMode(true);

        // Started last; the first tick is scheduled with no delay but only posts its work to the
        // UI thread.
        startResendTimer();
        return view;
    }


    /**
     * If auth already accepts the full number, the call verification starts at once; otherwise the
     * number is first sent with language 1 and countryId, stored locally on success, and then the
     * call verification starts.
     */
    public void confirmByPhone() {
        final String phone = getFullPhone();
        if (ESTApp.instance.auth.isValidCode(phone)) {
            startCallVerification(phone);
        } else {
            LocalizedPhoneRequest request = new LocalizedPhoneRequest();
            request.setLanguage(1);
            request.setPhone(phone);
            request.setCountryId(countryId);
            ESTApp.instance.auth.requestLocalizedCode(request, new SimpleResultCallback() {
                @Override
                public void onSuccess() {
                    ESTApp.instance.storage.savePhone(phone);
                    startCallVerification(phone);
                }

                @Override
                public void onError(APIError error) {
                    // The status text from the error is appended directly after the message.
                    showInfo("Не удалось добавить номер" + error.describeStatus());
                }
            });
        }
    }

    /**
     * Does nothing here when requestPermission returns false; onRequestPermissionsResult then
     * calls confirmByPhone again after the user answers. On success the resend refresh stops and
     * the host shows the waiting screen with the phone and the server's message.
     */
    private void startCallVerification(final String phone) {
        if (permissionHelper.requestPermission()) {
            CountryPhoneRequest request = new CountryPhoneRequest();
            request.setCountryId(countryId);
            request.setPhone(phone);
            ESTApp.instance.auth.sendCountryPhone(request, new StringResultCallback() {
                @Override
                public void onSuccess(String message) {
                    stopResendTimer();
                    getHostActivity().showWaitingForCall(phone, message, TransitionType.Standard);
                }

                @Override
                public void onError(APIError error) {
                    showApiError(error);
                }
            });
        }
    }

    /**
     * A result that PermissionHelper accepts retries confirmByPhone, but only while the screen is
     * still in call mode.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            if (phoneStep) {
                confirmByPhone();
            }
        }
    }

    /**
     * Two chained requests: the number is registered with language 1 and countryId, then
     * setPhoneLanguage is called for it. On full success the attempt count is reset, the code
     * fields are cleared after 1 s, the resend refresh restarts from a fresh timer and the view is
     * refreshed.
     */
    public void confirmBySms() {
        final String phone = getFullPhone();
        LocalizedPhoneRequest request = new LocalizedPhoneRequest();
        request.setLanguage(1);
        request.setPhone(phone);
        request.setCountryId(countryId);
        ESTApp.instance.auth.requestLocalizedCode(request, new SimpleResultCallback() {
            @Override
            public void onSuccess() {
                ESTApp.instance.storage.savePhone(phone);

                phoneController.getValue();

                PhoneLanguageRequest request = new PhoneLanguageRequest();
                request.setPhone(phone);
                request.setLanguageId(1);
                ESTApp.instance.auth.setPhoneLanguage(request, new DualErrorCallback() {
                    @Override
                    public void onSuccess() {
                        ESTApp.instance.storage.resetAttempts(phone);
                        stopResendTimer();
                        scheduleCodeClear();
                        startResendTimer();
                        updateState();
                    }

                    @Override
                    public void onError(APIError error) {
                        // The primary error also resets the stored attempts for the number before
                        // showing a toast.
                        ESTApp.instance.storage.resetAttempts(phone);
                        ESTApp.instance.storage.resetAttempts(phone);
                        Toast.makeText(getHostActivity(), "Не удалось отправить смс. Лимит попыток для данного номера исчерпан", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSecondaryError(APIError error) {
                        showApiError(error);
                    }
                });

            }

            @Override
            public void onError(APIError error) {
                showInfo("Не удалось добавить номер" + error.describeStatus());
            }
        });
    }

    /**
     * true is call mode (call button and phone tip), false is SMS-code mode; onCreateView sets it
     * to true through setPhoneMode.
     */
    private boolean phoneStep = false;



    /**
     * Bound to the SMS/phone key of the keypad; updateState runs again after the switch.
     */
    private void toggleMode() {
        if (phoneStep) {
            setPhoneMode(false);
        } else {
            setPhoneMode(true);
        }
        updateState();
    }

    /**
     * updateState goes through updateTimerVisibility, which reads phoneController, so it is
     * skipped while the controller does not exist yet. In SMS mode the SMS tip is hidden only when
     * auth accepts the number and storage reports more than zero attempts left for it; with 0
     * attempts the tip shows.
     */
    private void setPhoneMode(boolean isPhoneMode) {
        this.phoneStep = isPhoneMode;
        if (phoneController != null) {
            updateState();
        }


        if (isPhoneMode) {
            updateConfirmByPhone();
            confirmBySmsFrame.setVisibility(View.INVISIBLE);
            confirmPhoneBlock.setVisibility(View.INVISIBLE);

            contextTipPhone.setVisibility(View.VISIBLE);
            contextTipSms.setVisibility(View.INVISIBLE);
            keySmsText.setVisibility(View.VISIBLE);
            keyPhoneText.setVisibility(View.INVISIBLE);
            // Going back to call mode returns keypad input to the phone field unless it is already
            // there.
            if (focusedCodeIndex != 0) {
                setFocusedField(0, false);
            }
        } else {
            final String phone = getFullPhone();
            boolean isPhoneValid = ESTApp.instance.auth.isValidCode(phone);
            boolean isRequestable = ESTApp.instance.storage.getAttempts(phone) > 0;
            if (isPhoneValid && isRequestable) {
                contextTipSms.setVisibility(View.INVISIBLE);
            } else {
                contextTipSms.setVisibility(View.VISIBLE);
            }
            confirmByPhoneButton.setVisibility(View.GONE);
            confirmBySmsFrame.setVisibility(View.VISIBLE);
            confirmPhoneBlock.setVisibility(View.VISIBLE);
            contextTipPhone.setVisibility(View.INVISIBLE);
            keySmsText.setVisibility(View.INVISIBLE);
            keyPhoneText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button is shown only while phoneController reports a complete number; GONE also removes
     * it from the layout.
     */
    private void updateConfirmByPhone() {
        if (phoneController.isComplete()) {
            confirmByPhoneButton.setVisibility(View.VISIBLE);
        } else {
            confirmByPhoneButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as updateConfirmByPhone, for the SMS button.
     */
    private void updateConfirmBySms() {
        if (phoneController.isComplete()) {
            confirmBySmsButton.setVisibility(View.VISIBLE);
        } else {
            confirmBySmsButton.setVisibility(View.GONE);
        }
    }

    /**
     * A Country argument replaces countryId, resets the controller's country, empties the number
     * and shows the country's phone code. A non-empty phone argument is applied after that, so a
     * country plus a phone argument leaves that phone in the field; an empty string counts as
     * absent.
     */
    protected void applyArguments() {
        Bundle args = getArguments();
        if (args != null) {
            selectedCountry = args.getParcelable(ARG_COUNTRY);
            if (selectedCountry != null) {
                countryId = selectedCountry.getCountryId();
                phoneController.setCountryCode((int) countryId);
                phoneController.setText("");
                codeText.setText(selectedCountry.getCountryPhoneCode());
            }

            String newPhoneWithoutCode = args.getString(ARG_PHONE);
            if (newPhoneWithoutCode != null && !newPhoneWithoutCode.equals("")) {
                phoneController.clear();
                phoneController.setText(newPhoneWithoutCode);
            }
        }
    }


    /**
     * Runs after onCreateView, so this focus on code field 1 replaces the phone-field focus
     * requested there.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setFocusedField(1, true);
    }




    /**
     * Assigns the keypad views and wires them: digit keys call inputDigit, the SMS key calls
     * toggleMode and the delete key calls deleteDigit.
     */
    private void initKeypad(View view) {
        TypefaceProvider typefaceProvider = getHostActivity().getMediaHelper();
        Typeface pfsqsThin = typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        key1Text = (TextView) view.findViewById(R.id.tvKey1);
        key2Text = (TextView) view.findViewById(R.id.tvKey2);
        key3Text = (TextView) view.findViewById(R.id.tvKey3);
        key4Text = (TextView) view.findViewById(R.id.tvKey4);
        key5Text = (TextView) view.findViewById(R.id.tvKey5);
        key6Text = (TextView) view.findViewById(R.id.tvKey6);
        key7Text = (TextView) view.findViewById(R.id.tvKey7);
        key8Text = (TextView) view.findViewById(R.id.tvKey8);
        key9Text = (TextView) view.findViewById(R.id.tvKey9);
        key0Text = (TextView) view.findViewById(R.id.tvKey0);
        keySmsText = (TextView) view.findViewById(R.id.tvKeySMS);
        keyPhoneText = (TextView) view.findViewById(R.id.tvKeyPhone);

        key1Text.setTypeface(pfsqsThin);
        key2Text.setTypeface(pfsqsThin);
        key3Text.setTypeface(pfsqsThin);
        key4Text.setTypeface(pfsqsThin);
        key5Text.setTypeface(pfsqsThin);
        key6Text.setTypeface(pfsqsThin);
        key7Text.setTypeface(pfsqsThin);
        key8Text.setTypeface(pfsqsThin);
        key9Text.setTypeface(pfsqsThin);
        key0Text.setTypeface(pfsqsThin);
        keySmsText.setTypeface(pfsqsThin);
        keyPhoneText.setTypeface(pfsqsThin);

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
        keySmsFrame = (FrameLayout) view.findViewById(R.id.flKeySMS);
        keyDelFrame = (FrameLayout) view.findViewById(R.id.flKeyDel);

        keyFrame1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDigit(1);
            }
        });

        keyFrame2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDigit(2);
            }
        });

        keyFrame3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDigit(3);
            }
        });

        keyFrame4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDigit(4);
            }
        });

        keyFrame5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDigit(5);
            }
        });

        keyFrame6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDigit(6);
            }
        });

        keyFrame7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDigit(7);
            }
        });

        keyFrame8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDigit(8);
            }
        });

        keyFrame9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDigit(9);
            }
        });

        keyFrame0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDigit(0);
            }
        });

        keySmsFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMode();
            }
        });

        keyDelFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDigit();
            }
        });
    }

    /**
     * The digit goes to the handler of the focused field; an index outside 0 to 4 changes nothing
     * but still runs updateState.
     */
    private void inputDigit(int number) {
        switch (focusedCodeIndex) {
            case 0:
                phoneController.pressDigit(number);
                break;

            case 1:
                codeController1.pressDigit(number);
                break;

            case 2:
                codeController2.pressDigit(number);
                break;

            case 3:
                codeController3.pressDigit(number);
                break;

            case 4:
                codeController4.pressDigit(number);
                break;
        }
        updateState();
    }

    /**
     * In code fields 2 to 4, deleting in an empty field clears the previous field and moves focus
     * back to it. Example: fields "5", "7" and "" with focus on 3 clear field 2 and focus it. The
     * phone field and code field 1 only delete their last digit.
     */
    private void deleteDigit() {
        switch (focusedCodeIndex) {
            case 0:
                phoneController.deleteLast();
                break;

            case 1:
                codeController1.deleteLast();
                break;

            case 2:
                boolean hasCodeDigit2 = codeInput2.getText().toString().length() > 0;
                if (hasCodeDigit2) {
                    codeController2.deleteLast();
                } else {
                    clearField(1);
                    setFocusedField(1, true);
                }
                break;

            case 3:
                boolean hasCodeDigit3 = codeInput3.getText().toString().length() > 0;
                if (hasCodeDigit3) {
                    codeController3.deleteLast();
                } else {
                    clearField(2);
                    setFocusedField(2, true);
                }
                break;

            case 4:
                boolean hasCodeDigit4 = codeInput4.getText().toString().length() > 0;
                if (hasCodeDigit4) {
                    codeController4.deleteLast();
                } else {
                    clearField(3);
                    setFocusedField(3, true);
                }
                break;
        }
        updateState();
    }



    /**
     * Each call cancels any running timer and creates a new Timer; the task runs at once and then
     * every 1000 ms, and the resend button stays hidden until a tick shows it.
     */
    protected void startResendTimer() {
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendTimer = new Timer();
        resendTask = new ResendVisibilityTask();
        resendTimer.schedule(resendTask, 0, ONE_SECOND);
        resendCodeFrame.setVisibility(View.GONE);
    }




    /**
     * In SMS mode, a number accepted by auth that still has attempts shows the code-entry layout
     * and hides the SMS tip and SMS button; otherwise the code layout is hidden, the tip shown and
     * the SMS button follows number completeness. In call mode only the call button is updated.
     */
    private void updateTimerVisibility() {
        final String phone = getFullPhone();
        boolean isPhoneValid = ESTApp.instance.auth.isValidCode(phone);
        boolean isRequestable = ESTApp.instance.storage.getAttempts(phone) > 0;
        if (!phoneStep) {
            if (isPhoneValid && isRequestable) {
                confirmPhoneLayout.setVisibility(View.VISIBLE);
                contextTipSms.setVisibility(View.INVISIBLE);
                confirmBySmsButton.setVisibility(View.GONE);
            } else {
                confirmPhoneLayout.setVisibility(View.GONE);
                contextTipSms.setVisibility(View.VISIBLE);
                updateConfirmBySms();
            }
        } else {
            updateConfirmByPhone();
        }
    }


    /**
     * Sends only when all four fields are non-empty; fields "1", "2", "3", "4" give the code
     * "1234". The loader is shown and awaitingCodeResult set before the request, and the result
     * comes back to this fragment as MultiCallback.
     */
    protected void submitCodeIfComplete() {
        String digit1 = codeInput1.getText().toString();
        String digit2 = codeInput2.getText().toString();
        String digit3 = codeInput3.getText().toString();
        String digit4 = codeInput4.getText().toString();
        if (digit1.length() > 0 && digit2.length() > 0 && digit3.length() > 0 && digit4.length() > 0) {
            String code = digit1 + digit2 + digit3 + digit4;

            String phone = getFullPhone();

            PhoneCodeRequest request = new PhoneCodeRequest();
            request.setPhone(phone);
            request.setCode(code);
            showLoader();
            awaitingCodeResult = true;
            ESTApp.instance.auth.verifyPhoneCode(request, this);
        }
    }

    /**
     * Concatenates the code shown in codeText with the controller's digits, so a code text "+7"
     * and digits "123" give "+7123".
     */
    private String getFullPhone() {
        return codeText.getText().toString() + phoneController.getValue();
    }







    /**
     * Works only with a valid-length number; otherwise the code dividers turn red and a toast
     * shows. On success the stored attempts are reset and markPhoneError is reused to paint the
     * dividers and clear the code fields after 1 s before the toast.
     */
    protected void resendCode() {
        if (phoneValid) {
            final String phone = getFullPhone();

            PhoneLanguageRequest request = new PhoneLanguageRequest();
            request.setPhone(phone);
            request.setLanguageId(1);

            ESTApp.instance.auth.setPhoneLanguage(request, new DualErrorCallback() {
                @Override
                public void onSuccess() {
                    ESTApp.instance.storage.resetAttempts(phone);
                    markPhoneError();
                    Toast.makeText(getHostActivity(), "Код отправлен", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(APIError error) {
                    ESTApp.instance.storage.resetAttempts(phone);
                    ESTApp.instance.storage.resetAttempts(phone);
                    Toast.makeText(getHostActivity(), "Не удалось отправить смс. Лимит попыток для данного номера исчерпан", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSecondaryError(APIError error) {
                    // Only this branch also saves the input and hides the loader.
                    showApiError(error);
                    saveData();
                    hideLoader();
                }
            });
        } else {
            markPhoneError();
            Toast.makeText(getHostActivity(), "Некорректный номер", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The red dividers last until ClearCodeTask runs 1 s later and its setFocusedField(1, true)
     * repaints them.
     */
    protected void markPhoneError() {
        setDividerColor(divider1, FIELD_ERROR_STATE);
        setDividerColor(divider2, FIELD_ERROR_STATE);
        setDividerColor(divider3, FIELD_ERROR_STATE);
        setDividerColor(divider4, FIELD_ERROR_STATE);
        scheduleCodeClear();
    }

    /**
     * Each call cancels the previous clear timer and creates a new one with a single ClearCodeTask.
     */
    protected void scheduleCodeClear() {
        if (clearTimer != null) {
            clearTimer.cancel();
        }
        clearTimer = new Timer();
        // One-shot with a 1000 ms delay, so repeated calls within a second push the clearing back
        // rather than clearing twice.
        clearTimer.schedule(new ClearCodeTask(), ONE_SECOND);
    }



    /**
     * An empty saved string means nothing was saved and the current value is kept; a missing
     * country id falls back to the current countryId.
     */
    protected void restoreSavedData() {
        SharedPreferences preferences = getHostActivity().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        String restoredCode = preferences.getString(SAVED_COUNTRY_CODE, "");
        String restoredPhone = preferences.getString(SAVED_PHONE, "");

        countryId = preferences.getLong(SAVED_COUNTRY_ID, countryId);
        phoneController.setCountryCode((int) countryId);

        if (restoredCode.length() > 0) {
            codeText.setText(restoredCode);
        }
        if (restoredPhone.length() > 0) {
            phoneController.setText("");
            // The number is reset to empty before the saved digits are applied.
            phoneController.setText(restoredPhone);
        }
    }

    /**
     * commit writes the three values synchronously before returning.
     */
    protected void saveData() {
        SharedPreferences preferences = getHostActivity().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SAVED_COUNTRY_CODE, codeText.getText().toString());
        editor.putString(SAVED_PHONE, phoneController.getValue());
        editor.putLong(SAVED_COUNTRY_ID, countryId);
        editor.commit();
    }


    /**
     * Phone divider: focused before the first loss of focus is always orange; focused afterwards
     * is orange when valid and red when not; unfocused is idle when valid and red when not.
     */
    protected void updateState() {
        updateTimerVisibility();
        // Validity is judged on the length of the field's displayed text, not on
        // phoneController.getValue().
        phoneValid = isValidPhone(String.valueOf(phoneInput.getText()));

        if (phoneInput.hasFocus()) {
            if (!phoneFocusLost) {
                setPhoneDividerState(1);
            } else {
                if (phoneValid) {
                    setPhoneDividerState(1);
                } else {
                    setPhoneDividerState(FIELD_ERROR_STATE);
                }
            }
        } else {
            if (phoneValid) {
                setPhoneDividerState(0);
            } else {
                setPhoneDividerState(FIELD_ERROR_STATE);
            }
        }
    }

    /**
     * Inclusive bounds: 7 characters are invalid, 8 and 16 are valid, 17 is invalid.
     */
    private boolean isValidPhone(String phone) {
        return phone.length() >= 8 && phone.length() <= 16;
    }

    /**
     * Takes the same 0, 1 or error states as setDividerColor.
     */
    private void setPhoneDividerState(int state) {
        setDividerColor(phoneDivider, state);
    }




    /**
     * Clearing the Editable fires that field's watcher, which shows its asterisk again; an index
     * outside 1 to 4 does nothing.
     */
    @Override
    public void clearField(int index) {
        switch(index) {
            case 1:
                codeInput1.getText().clear();
                break;

            case 2:
                codeInput2.getText().clear();
                break;

            case 3:
                codeInput3.getText().clear();
                break;

            case 4:
                codeInput4.getText().clear();
                break;
        }
    }


    @Override
    public void setFocusedField(int index, boolean animate) {
        // The index is stored before focusing so the next keypad press already goes to the new
        // field.
        focusedCodeIndex = index;
        switch(index) {
            case 0:
                // The phone field resets all four code dividers to idle; the phone divider itself
                // is left to updateState.
                focusField(phoneInput, animate);
                setDividerColor(divider1, 0);
                setDividerColor(divider2, 0);
                setDividerColor(divider3, 0);
                setDividerColor(divider4, 0);
                break;

            case 1:
                focusField(codeInput1, animate);
                setDividerColor(divider1, 1);
                setDividerColor(divider2, 0);
                setDividerColor(divider3, 0);
                setDividerColor(divider4, 0);
                break;

            case 2:
                focusField(codeInput2, animate);
                setDividerColor(divider1, 0);
                setDividerColor(divider2, 1);
                setDividerColor(divider3, 0);
                setDividerColor(divider4, 0);
                break;

            case 3:
                focusField(codeInput3, animate);
                setDividerColor(divider1, 0);
                setDividerColor(divider2, 0);
                setDividerColor(divider3, 1);
                setDividerColor(divider4, 0);
                break;

            case 4:
                focusField(codeInput4, animate);
                setDividerColor(divider1, 0);
                setDividerColor(divider2, 0);
                setDividerColor(divider3, 0);
                setDividerColor(divider4, 1);
                break;
        }
    }

    /**
     * States: 0 idle colour, 1 orange, FIELD_ERROR_STATE error colour; any other value leaves the
     * background unchanged.
     */
    private void setDividerColor(View divider, int state) {
        switch(state) {
            case 0:
                divider.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
                break;

            case 1:
                divider.setBackgroundResource(R.color.color_est_orange);
                break;

            case FIELD_ERROR_STATE:
                divider.setBackgroundResource(R.color.color_registration_divider_error);
                break;
        }
    }



    /**
     * If requestFocus returns false the selection is left alone. For a filled field animate true
     * puts the cursor at 0 and false at the end; an empty field gets no selection call.
     */
    private void focusField(EditText field, boolean animate) {
        boolean focusable = field.requestFocus();
        if (focusable) {
            String text = field.getText().toString();
            if (text.length() > 0) {
                int position = animate ? 0 : text.length();
                field.setSelection(position);
            }
        }
    }





    /**
     * cancel stops future runs and purge drops the cancelled tasks from the queue; a tick already
     * running may still post its UI update.
     */
    private void stopResendTimer() {
        resendTimer.cancel();
        resendTimer.purge();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new ConfirmPhoneFragment();
    }

    /**
     * Keeps this screen in portrait.
     */
    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }



    /**
     * Saves first so restoreSavedData brings the number back when the fragment is recreated. On a
     * loaded list it shows the loader, stops the resend refresh and asks the host for the
     * country-code list; an empty result only shows a toast.
     */
    protected void openCountryPicker() {
        saveData();
        ESTApp.instance.auth.loadCountriesList(new CountriesListCallback() {
            @Override
            public void onCountriesLoaded(ArrayList<Country> countries) {
                showLoader();
                stopResendTimer();
                getHostActivity().showCountryCodes(countries, 4, TransitionType.Standard);
            }

            @Override
            public void onEmpty() {
                Toast.makeText(getHostActivity(), "Ошибка получения стран", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    /**
     * A rejected code ends the step: the progress layer goes, the code dividers take the error
     * colour and the fields are cleared after 1 s.
     */
    @Override
    public void onError(APIError error) {
        hideLoader();
        markPhoneError();
        attachKeyboardHandler(phoneInput);
        showApiError(error);
    }

    /**
     * The input is saved, the resend refresh stopped and the error shown before the host moves to
     * the splash screen.
     */
    @Override
    public void onFinishError(APIError error) {
        saveData();
        stopResendTimer();
        showApiError(error);
        getHostActivity().showSplash(TransitionType.Standard, false);
    }

    /**
     * A confirmed code saves the input, stops the resend refresh and goes to the main screen.
     */
    @Override
    public void onConfirmed() {
        saveData();
        stopResendTimer();
        openMainScreen();
    }

    /**
     * Messages are ignored until a code has been submitted. What codes 1 and 0 both end the step
     * (the progress layer goes) and go back. Code 0 first shows a toast when arg1 is 0. Any other
     * code is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        if (awaitingCodeResult) {
            switch (msg.what) {
                case 1:
                    stopResendTimer();
                    hideLoader();
                    showLoader();
                    hideLoader();
                    getHostActivity().showMainScreen(TransitionType.Back);
                    break;

                case 0:
                    stopResendTimer();
                    hideLoader();
                    showLoader();
                    hideLoader();
                    if (msg.arg1 == 0) {
                        Toast.makeText(getHostActivity(), "Ошибка при подключении к организации", Toast.LENGTH_SHORT).show();
                    }
                    getHostActivity().showMainScreen(TransitionType.Back);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Saves and stops the refresh before the host shows its country selection screen.
     */
    @Override
    public void onCountriesLoaded(ArrayList<Country> countries) {
        saveData();
        stopResendTimer();
        getHostActivity().showCountrySelect(countries, TransitionType.Next);
    }

    /**
     * Same exit as onConfirmed: save, stop the refresh, open the main screen.
     */
    @Override
    public void onRefresh() {
        saveData();
        stopResendTimer();
        openMainScreen();
    }

    /**
     * No organizations opens the organizations loader and one is selected directly; with several,
     * the main screen opens only when auth reports the user as registered, otherwise nothing
     * moves.
     */
    @Override
    public void onOrganizationsLoaded(ArrayList<Organization> organizations) {
        saveData();
        stopResendTimer();
        if (organizations.size() == 0) {
            getHostActivity().showOrganizationsLoader(TransitionType.Next);
        } else if (organizations.size() == 1) {
            selectOrganization(organizations.get(0));
        } else {
            if (ESTApp.instance.auth.isRegistered()) {
                openMainScreen();
            }
        }
    }

    /**
     * Saves, shows the loader and stops the refresh; the side menu is closed with 50 only when a
     * host exists and the menu is open.
     */
    @Override
    public void goBack() {
        saveData();
        showLoader();
        stopResendTimer();
        if (getHostActivity() != null && ESTApp.instance.sideMenu.opened) {
            ESTApp.instance.sideMenu.close(50);
        }
    }

    /**
     * The side menu is opened with a delay of 800 after the main screen is requested.
     */
    private void openMainScreen() {
        getHostActivity().showMainScreen(TransitionType.Standard);
        ESTApp.instance.sideMenu.openDelayed(800);
    }



    /**
     * Класс таймера
     */
    class ResendVisibilityTask extends TimerTask {
        @Override
        public void run() {

            // The timer thread only posts to the UI thread, because the views may only be changed
            // there. Nothing changes while auth rejects the number. With fewer than 2 attempts the
            // skip button hides and the resend button shows once 60 or more seconds are left; with
            // 2 or more the resend button hides and the skip button shows at 60 or more. Example:
            // attempts 1 and 75 s show resend only, attempts 2 and 30 s show neither.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    String phone = getFullPhone();
                    if (ESTApp.instance.auth.isValidCode(phone)) {
                        int attempts = ESTApp.instance.storage.getAttempts(phone);
                        int seconds = ESTApp.instance.storage.getSecondsLeft(phone);
                        if (attempts < 2) {
                            passWithoutConfirmButton.setVisibility(View.GONE);
                            if (seconds >= ONE_MINUTE) {
                                resendCodeFrame.setVisibility(View.VISIBLE);
                            } else {
                                resendCodeFrame.setVisibility(View.GONE);
                            }
                        } else {
                            resendCodeFrame.setVisibility(View.GONE);
                            if (seconds >= ONE_MINUTE) {
                                passWithoutConfirmButton.setVisibility(View.VISIBLE);
                            } else {
                                passWithoutConfirmButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Класс отсрочки стирания кода
     */
    class ClearCodeTask extends TimerTask {
        int secondsStart = 20;
        int secondsLeft = secondsStart;

        @Override
        public void run() {
            // Runs once; it posts the clearing to the UI thread because it fires on the timer
            // thread.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Each clear fires that field's watcher, which brings the asterisk back and
                    // resets the gravity.
                    codeInput1.getText().clear();
                    codeInput2.getText().clear();
                    codeInput3.getText().clear();
                    codeInput4.getText().clear();

                    // Focus returns to field 1, and the divider repaint replaces any error colour
                    // left by markPhoneError.
                    setFocusedField(1, true);
                }
            });
        }
    }

}
