/*
 * Collects an email address, checks it against EMAIL_PATTERN as the user types, and submits it
 * through the auth service. Text and focus changes run validateInput, which stores the match
 * result, shows the submit button only for a valid address and colours the divider as normal,
 * focused or error. Submitting hides the button, calls runVoid with the trimmed text and then
 * requestResult; success opens the letter-sent screen with a start index derived from
 * previousScreen, while failures either restore the button or navigate back. previousScreen, read
 * from the arguments, also picks where goBack leads.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.callbacks.ResultCallback;
import est.auth.callbacks.VoidCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.gui.controls.AnimatedHintLayout;
import est.gui.controls.PreImeEditText;
import est.gui.keyboard.KeyboardListenerFactory;
import est.gui.keyboard.KeyboardListener;

import java.util.regex.Pattern;

public class EmailFragment extends BaseFragment2 {
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );
    AnimatedHintLayout hintLayout;
    PreImeEditText emailInput;
    FrameLayout rootFrame;
    FrameLayout registrationButton;
    TextView registrationButtonText;
    FrameLayout topMarginsFrame;
    LinearLayout topPartLayout;
    LinearLayout enterEmailLayout;
    View dividerView;
    /**
     * Read from the arguments; selects both the letter-sent start index in submitSuccess and the
     * back destination in navigateBack.
     */
    private int previousScreen;


    /**
     * Cached result of the last validateInput run; the button visibility reads this rather than
     * re-matching.
     */
    boolean emailValid = false;
    /**
     * Becomes true on the first focus loss and never resets; until then a focused field is never
     * shown in the error colour.
     */
    boolean emailFieldTouched = false;
    private boolean busy = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_add_email, container, false);

        emailInput = (PreImeEditText) root.findViewById(R.id.etMail);
        rootFrame = (FrameLayout) root.findViewById(R.id.root);
        hintLayout = (AnimatedHintLayout) root.findViewById(R.id.frameMail);

        topMarginsFrame = (FrameLayout) root.findViewById(R.id.topMarginsFrame);
        topPartLayout = (LinearLayout) root.findViewById(R.id.topPartLayout);
        enterEmailLayout = (LinearLayout) root.findViewById(R.id.llEnterEmail);
        registrationButtonText = (TextView) root.findViewById(R.id.registrationButtonText);
        registrationButton = (FrameLayout) root.findViewById(R.id.registrationButton);
        dividerView = root.findViewById(R.id.dividerMail);

        Typeface generalTypeFace = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.Wingdings2);
        Typeface thinTypeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);
        emailInput.setTypeface(thinTypeface);
        registrationButtonText.setTypeface(generalTypeFace);
        // Shared by the hint layout and the input so a tap on either focuses the field.
        View.OnClickListener focusEmailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndSelect((EditText) emailInput);
            }
        };
        hintLayout.setOnClickListener(focusEmailListener);
        emailInput.setOnClickListener(focusEmailListener);
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    attachKeyboardHandler(emailInput);
                }
                else{
                    if (!emailFieldTouched){
                        emailFieldTouched = true;
                    }
                }
                // Runs on gaining and losing focus because the divider colour depends on focus as
                // well as validity.
                validateInput();
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validates on each keystroke; the untrimmed text is checked, so a trailing space
                // makes the address invalid even though submitEmail would trim it.
                validateInput();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button prevents a second submission while the request runs; only the
                // runVoid error path makes it visible again.
                registrationButton.setVisibility(View.INVISIBLE);
                registrationButton.invalidate();
                hideKeyboard();
                submitEmail();
            }
        });

        readArguments();
        return root;
    }

    /**
     * Registers the button and root frame with the keyboard binder before the base class builds
     * the listener.
     */
    @Override protected KeyboardListener createBinder(KeyboardListenerFactory binder) {
        binder.bindView(registrationButton);
        binder.bindRoot(rootFrame, this);
        return super.createBinder(binder);
    }

    private void readArguments(){
        Bundle args = getArguments();
        if (args!=null) {
            previousScreen = args.getInt("previousScreen", 0);
        }
    }

    private void submitEmail() {
        String email = emailInput.getText().toString().trim();
        ESTApp.instance.auth.runVoid(email, new VoidCallback() {
            @Override
            public void onSuccess() {
                ESTApp.instance.auth.requestResult(new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // Start index for the letter-sent screen: previousScreen 0 gives 4, 2
                        // gives 6, and any other value, including 1, keeps 5.
                        int startScreen = 5;

                        if (previousScreen==2){
                            startScreen = 6;
                        }
                        if (previousScreen==0){
                            startScreen = 4;
                        }

                        getHostActivity().showLetterSent(null, null, TransitionType.Next, startScreen);
                        // Loading the venue data for the current remoId happens after the
                        // navigation call, so the next screen is shown without waiting for it.
                        int remoId = ESTApp.instance.auth.getRemoId();
                        ESTApp.instance.venueRepo.load(remoId, 0);

                    }

                    @Override
                    public void onError(APIError error) {
                        // On this failure the button stays hidden, but the fragment is left
                        // through navigateBack.
                        showApiError(error);
                        navigateBack();
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                registrationButton.setVisibility(View.VISIBLE);
                showApiError(error);

            }
        });
    }

    private void updateButtonVisibility() {
        if (isEmailValid()){
            registrationButton.setVisibility(View.VISIBLE);
        }
        else{
            registrationButton.setVisibility(View.GONE);
        }
    }

    private boolean isEmailValid() {
        return emailValid;
    }

    /**
     * Divider colours: focused and untouched gives 1; focused and touched gives 1 if valid, else
     * 2; unfocused gives 0 if valid, else 2. For example leaving the field with "abc" gives the
     * error colour 2.
     */
    private void validateInput(){
        emailValid = matchesEmail(String.valueOf(emailInput.getText()));
        updateButtonVisibility();
        if (emailInput.hasFocus()) {
            if (!emailFieldTouched) {
                updateDividerState(1);
            }
            else{
                if (emailValid){
                    updateDividerState(1);
                }
                else{
                    updateDividerState(2);
                }
            }
        }
        else{
            if (emailValid){
                updateDividerState(0);
            }
            else{
                updateDividerState(2);
            }
        }
    }

    private boolean matchesEmail(String email){

        return EMAIL_PATTERN.matcher(email).matches();
    }

    private void updateDividerState(int dividerColor) {
            setDividerColor(dividerView,dividerColor);
    }

    // 0 - normal, 1 - focused, 2 - error
    private void setDividerColor(View view, int dividerColor) {
        switch (dividerColor){
            case 0:
                view.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
                break;
            case 1:
                view.setBackgroundResource(R.color.color_est_orange);
                break;
            case 2:
                view.setBackgroundResource(R.color.color_registration_divider_error);
                break;
        }
        // The button visibility is refreshed again after each colour change, so it always reflects
        // emailValid.
        updateButtonVisibility();
    }

    @Override
    public void onActionModeStarted(int difference) {

        // The difference is subtracted here and added back in onActionModeStopped, so a margin of
        // 40 with difference 15 becomes 25 and then 40 again; this holds only if starts and stops
        // come in pairs with equal values.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();
        params.bottomMargin -= difference;
        topMarginsFrame.setLayoutParams(params);
    }

    @Override
    public void onActionModeStopped(int difference) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();
        params.bottomMargin += difference;
        topMarginsFrame.setLayoutParams(params);

    }

    @Override
    public void updateTopPadding() {
        // Top padding is the offset scaled to pixels, for example an offset of 20 at scale 1.5
        // gives 30; the cast truncates fractions.
        topPartLayout.setPadding(0, (int)(getTopOffset()*getScaleFactor()),0,0);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new EmailFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    /**
     * Always reports busy, whatever the input state.
     */
    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * previousScreen 0 returns to the main screen; 1 and 2 open the credit card list with a
     * differing first flag; other values do nothing.
     */
    private void navigateBack(){
        switch (previousScreen){
            case 0:
                getHostActivity().showMainScreen(TransitionType.Back);
                break;
            case 1:
                getHostActivity().showCreditCards(TransitionType.Back, false, true);
                break;
            case 2:
                getHostActivity().showCreditCards(TransitionType.Back, true, true);
                break;
        }
    }
    /**
     * Hides the keyboard first so it does not remain over the screen being returned to.
     */
    @Override
    public void goBack() {
        hideKeyboard();
        navigateBack();
    }
}
