/*
 * Password step of sign-in for a person already found by phone or email, who arrives in the
 * "personFind" argument. onCreateView binds the views, sets typefaces, installs listeners, masks
 * the password with dots, reads the arguments and then shows the person's name and avatar. Each
 * focus change and each edit runs onPasswordChanged, which sets passwordValid (six or more
 * characters), shows or hides the register button and picks divider state 0, 1 or 2. Submitting
 * sends a RegisterRequest. If the password is rejected it is kept in lastIncorrectPassword, so
 * that same text keeps the error state; every other outcome resets state, refreshes the session
 * and moves to another screen.
 */
package app.driver.frag;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import est.auth.ImageType;
import est.auth.Inner.format.PhoneFormatter;
import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.Responses.PersonFind;
import est.auth.Responses.Showcase;
import est.auth.callbacks.CountryOrganizationsCallback;
import est.auth.callbacks.DualErrorActionCallback;
import est.auth.payload.RegisterRequest;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.utils.ImageLoader;
import est.gui.controls.PreImeEditText;
import est.gui.controls.RoundImageButton;
import est.gui.keyboard.KeyboardListenerFactory;
import est.gui.keyboard.KeyboardListener;

import java.util.ArrayList;

public class LoginPassFragment extends BaseFragment2 {

    /**
     * Written only by onPasswordChanged; read by the register click handler and
     * updateRegisterButton.
     */
    boolean passwordValid = false;
    /**
     * Turns true at the first loss of focus and never turns back, so the error colour can show
     * only once the user has left the field.
     */
    boolean hasLostFocus = false;

    PreImeEditText passEdit;
    FrameLayout topMarginsFrame;
    FrameLayout rootLayout;
    FrameLayout passContainer;
    TextView registrationButtonText;
    FrameLayout registrationButton;
    View dividerPass;
    FrameLayout forgotPassFrame;
    TextView forgotPasswordText;
    TextView forgotPasswordBrightText;
    TextView driverNameText;
    ImageView ellipsizeShadow;
    FrameLayout eyeFrame;
    ToggleButton eyeToggle;
    ImageView avatarImage;
    RoundImageButton avatarButton;

    /**
     * Read from the arguments. loadAvatar and submitRegistration dereference it without a check,
     * so the "personFind" argument must be present.
     */
    private PersonFind personFind;

    /**
     * Password the server last rejected. It starts at this fixed value and onPasswordChanged sets
     * it back to that value; it is compared with the field text by equals.
     */
    private String lastIncorrectPassword = "lastIncorrectPassword278465328989523";
    /**
     * Handed back to the email step by goBack; false when the argument is absent.
     */
    private boolean wentFromSettings;

    @Override
    public BaseFragment2 createInstance() {
        return new LoginPassFragment();
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_login_pass, container, false);

        passEdit = (PreImeEditText) rootView.findViewById(R.id.etPass);

        topMarginsFrame = (FrameLayout) rootView.findViewById(R.id.topMarginsFrame);
        rootLayout = (FrameLayout) rootView.findViewById(R.id.root);
        passContainer = (FrameLayout) rootView.findViewById(R.id.framePass);
        registrationButtonText = (TextView) rootView.findViewById(R.id.registrationButtonText);
        registrationButton = (FrameLayout) rootView.findViewById(R.id.registrationButton);
        dividerPass = rootView.findViewById(R.id.dividerPass);
        forgotPassFrame = (FrameLayout) rootView.findViewById(R.id.frameForgotPass);
        forgotPasswordText = (TextView) rootView.findViewById(R.id.tvForgotPassword);
        forgotPasswordBrightText = (TextView) rootView.findViewById(R.id.tvForgotPasswordBright);
        driverNameText = (TextView) rootView.findViewById(R.id.tvDriverName);
        ellipsizeShadow = (ImageView) rootView.findViewById(R.id.ivEllipsizeShadow);
        eyeFrame = (FrameLayout) rootView.findViewById(R.id.frameEye);
        eyeToggle = (ToggleButton) rootView.findViewById(R.id.toggleEyePass);
        avatarImage = (ImageView) rootView.findViewById(R.id.ivAvatar);
        avatarButton = (RoundImageButton) rootView.findViewById(R.id.ribAvatar);

        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        Typeface PFSquareSansProLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.Wingdings2);
        Typeface PFSquareSansProThin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        driverNameText.setTypeface(PFSquareSansProLight);
        passEdit.setTypeface(PFSquareSansProLight);
        forgotPasswordText.setTypeface(PFSquareSansProThin);
        forgotPasswordBrightText.setTypeface(PFSquareSansProThin);
        registrationButtonText.setTypeface(PFSquareSansProThin);


        // Tapping the field or its container sends focus to the field through focusAndSelect.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndSelect(passEdit);
            }
        };

        passContainer.setOnClickListener(clickListener);
        passEdit.setOnClickListener(clickListener);

        passEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus attaches the keyboard handler, and losing it records hasLostFocus.
                // In both cases the divider and button are recomputed, because their state depends
                // on focus.
                if (hasFocus) {
                    attachKeyboardHandler(passEdit);
                } else {
                    if (!hasLostFocus) {
                        hasLostFocus = true;
                    }
                }

                onPasswordChanged();
            }
        });

        passEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the button and divider follow each keystroke.
                onPasswordChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                // The button is visible only for a valid password, and this check also guards the
                // submit on click.
                if (passwordValid) {
                    submitRegistration();
                }
            }
        });

        forgotPassFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                // The phone takes priority: with a phone, the SMS recovery screen opens. With only
                // an email, a recovery action runs on that email, and on success the letter-sent
                // screen opens with 1 as its last argument. With no person, or neither contact,
                // nothing happens.
                if (personFind != null) {
                    if (personFind.getPhone() != null) {
                        getHostActivity().showRecoverySms(null, personFind, TransitionType.Next);
                    } else if (personFind.getEmail() != null) {
                        ESTApp.instance.auth.runDualActionWith(personFind.getEmail(), new DualErrorActionCallback() {

                            @Override
                            public void onSuccess() {
                                hideKeyboard();
                                getHostActivity().showLetterSent(null, personFind, TransitionType.Next, 1);
                            }

                            @Override
                            public void onSecondaryError(APIError err) {
                                hideKeyboard();
                                showApiError(err);
                            }

                            @Override
                            public void onError(APIError err) {
                                // Unlike onSecondaryError, this path leaves the keyboard as it is.
                                showApiError(err);
                            }
                        });
                    }
                }
            }
        });

        rootLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                    }
                });


        eyeFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });

        // Starts masked; a checked toggle means dots, which togglePasswordVisibility relies on.
        eyeToggle.setChecked(true);
        passEdit.setTransformationMethod(new DotPasswordTransformation());

        // Must run before showTitle and loadAvatar, which both read personFind.
        readArguments();

        showTitle(personFind);
        loadAvatar();

        return rootView;
    }

    private void loadAvatar() {
        // The fallback image is shown when no stored avatar bitmap exists, yet the loader is asked
        // in every case. A successful load shows the round button, and a failure shows the image
        // and hides the button.
        Showcase kept = ESTApp.instance.auth.loadShowcase(ImageType.Avatar, personFind.getId());
        if (kept == null || kept.getBitmap() == null) {
            avatarImage.setVisibility(View.VISIBLE);
        }

        ESTApp.instance.getImageLoader().loadAvatar(
                avatarButton,
                personFind.getId(),
                null,
                personFind.getAvatarUrl(),
                new ImageLoader.AvatarLoadCallback() {
                    @Override
                    public void onLoaded() {
                        avatarButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailed() {
                        avatarImage.setVisibility(View.VISIBLE);
                        avatarButton.setVisibility(View.INVISIBLE);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each return to this screen puts the password field in focus again.
                focusAndSelect(passEdit);
            }
        });
    }

    @Override
    protected KeyboardListener createBinder(KeyboardListenerFactory binder) {
        // Adds the register button and sets the root layout before the base class builds the
        // listener.
        binder.addView(registrationButton);
        binder.setRootView(rootLayout, this);
        return super.createBinder(binder);
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            personFind = args.getParcelable("personFind");
            wentFromSettings = args.getBoolean("wentFromSettings", false);
        }
    }

    /**
     * Title order: the full name in upper case; if that is empty, the phone; failing a phone, the
     * email in lower case. A phone with a non-zero country id and a non-empty prefix is
     * reformatted. E.g. phone "+71234567890" with prefix "+7" drops the prefix, the rest goes
     * through PhoneFormatter for that country, and the title is the prefix, a space and the
     * formatted number. With no person the title is empty.
     */
    private void showTitle(PersonFind personFind) {
        String name = "";
        if (personFind != null) {
            name = personFind.getFullName().toUpperCase();

            if (name.equals("")) {
                if (personFind.getPhone() != null) {
                    name = personFind.getPhone();

                    if (personFind.getCountryId() != 0 && personFind.getPhonePrefix() != null && personFind.getPhonePrefix().length() > 0) {
                        if (name.startsWith(personFind.getPhonePrefix())) {
                            name = name.substring(personFind.getPhonePrefix().length());
                        }
                        String lastname = PhoneFormatter.format(name, personFind.getCountryId());

                        name = personFind.getPhonePrefix() + " " + lastname;
                    }

                } else if (personFind.getEmail() != null) {
                    name = personFind.getEmail().toLowerCase();
                }
            }
        }

        setTitle(name);
    }


    private void setTitle(String title) {
        if (isTextTooWide(driverNameText, title)) {
            ellipsizeShadow.setVisibility(View.VISIBLE);
        } else {
            ellipsizeShadow.setVisibility(View.INVISIBLE);
        }

        driverNameText.setText(title);
    }

    /**
     * Before layout the measured width is 0, so any text, even an empty one, counts as too wide.
     */
    private boolean isTextTooWide(TextView textView, String text) {
        int textWidth = (int) textView.getPaint().measureText(text);
        int viewWidth = textView.getMeasuredWidth();

        // Equal widths also count as too wide.
        return (viewWidth <= textWidth);
    }

    /**
     * Checked means masked. In both directions the cursor is then put at the end of the text.
     */
    private void togglePasswordVisibility() {
        if (eyeToggle.isChecked()) {
            eyeToggle.setChecked(false);
            passEdit.setTransformationMethod(null);
        } else {
            eyeToggle.setChecked(true);
            passEdit.setTransformationMethod(new DotPasswordTransformation());
        }

        passEdit.setSelection(passEdit.getText().length());
    }

    /**
     * Divider state: while the field has focus it is 2 if the text equals the last rejected
     * password, else 1, and the rejected password is forgotten. Without focus it is 0 until the
     * first loss of focus; after that it is 0 for a valid, unrejected password and 2 otherwise.
     * E.g. after "secret1" was rejected, typing one more character while focused gives 1 and
     * clears the record, so deleting back to "secret1" no longer shows an error.
     */
    private void onPasswordChanged() {
        String password = String.valueOf(passEdit.getText());
        boolean passwordLengthOK = isPasswordLongEnough(password);

        passwordValid = passwordLengthOK;

        boolean isPasswordOldAndIncorrect = password.equals(lastIncorrectPassword);

        updateRegisterButton();

        if (passEdit.hasFocus()) {
            if (isPasswordOldAndIncorrect) {
                updateDividerState(2);
            } else {
                lastIncorrectPassword = "lastIncorrectPassword278465328989523";
                updateDividerState(1);
            }

        } else {
            if (hasLostFocus) {
                if (passwordValid && !isPasswordOldAndIncorrect) {
                    updateDividerState(0);
                } else {
                    updateDividerState(2);
                }
            } else {
                updateDividerState(0);
            }
        }
    }

    private void updateRegisterButton() {
        String password = String.valueOf(passEdit.getText());
        boolean isOld = password.equals(lastIncorrectPassword);

        if (passwordValid && !isOld) {
            registrationButton.setVisibility(View.VISIBLE);
        } else {
            registrationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Length is the only rule: "abcde" fails and "abcdef" passes.
     */
    private boolean isPasswordLongEnough(String password) {
        return password.length() >= 6;
    }

    private void updateDividerState(int state) {
        applyDividerState(dividerPass, state);
    }

    /**
     * 0 is the neutral colour, 1 the focused colour and 2 the error colour. Only 2 swaps the plain
     * forgot-password text for the bright one, and any other value changes nothing.
     */
    private void applyDividerState(View divider, int state) {
        switch (state) {
            case 0: {
                forgotPasswordText.setVisibility(View.VISIBLE);
                forgotPasswordBrightText.setVisibility(View.INVISIBLE);

                divider.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
            } break;

            case 1: {
                forgotPasswordText.setVisibility(View.VISIBLE);
                forgotPasswordBrightText.setVisibility(View.INVISIBLE);

                divider.setBackgroundResource(R.color.color_est_orange);
            } break;

            case 2: {
                forgotPasswordText.setVisibility(View.INVISIBLE);
                forgotPasswordBrightText.setVisibility(View.VISIBLE);

                divider.setBackgroundResource(R.color.color_registration_divider_error);
            } break;
        }
    }

    /**
     * Shows every character as the circle U+25CF while keeping the source length, so the cursor
     * and selection line up with the real text.
     */
    public class DotPasswordTransformation extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new MaskedCharSequence(source);
        }

        private class MaskedCharSequence implements CharSequence {
            private CharSequence mSource;

            public MaskedCharSequence(CharSequence source) {
                mSource = source;
            }

            @Override
            public char charAt(int index) {
                return '\u25CF';
            }

            @Override
            public int length() {
                return mSource.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Returns an unmasked slice of the source; only charAt masks.
                return mSource.subSequence(start, end);
            }
        }
    }

    @Override
    public void onActionModeStarted(int keyboardHeight) {
    	// The keyboard height is taken off the top frame's bottom margin on show and added back on
    	// hide, so the two calls must pair with the same height or the margin drifts. The cast
    	// requires the frame's parent to be a LinearLayout.
    	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();
    	layoutParams.bottomMargin -= keyboardHeight;
    	topMarginsFrame.setLayoutParams(layoutParams);

    	System.out.println("QQQ onShowActionMode "+keyboardHeight);
    }

    @Override
    public void onActionModeStopped(int keyboardHeight) {
    	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();
		layoutParams.bottomMargin += keyboardHeight;
		topMarginsFrame.setLayoutParams(layoutParams);

    	System.out.println("QQQ onHideActionMode "+keyboardHeight);
    }

    /**
     * personFind must be non-null here. If both are present, the phone goes into the request
     * rather than the email.
     */
    private void submitRegistration() {
        hideKeyboard();

        final String password = passEdit.getText().toString();
        final RegisterRequest registerRequest = new RegisterRequest();

        if (personFind.getPhone() != null) {
            registerRequest.setPhone(personFind.getPhone());
        } else if (personFind.getEmail() != null) {
            registerRequest.setEmail(personFind.getEmail());
        }

        registerRequest.setPassword(password);

        // The registration screen's saved data is cleared before the request, whatever its
        // outcome.
        getHostActivity().getSharedPreferences("regScreenSavedData", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .commit();

        ESTApp.instance.auth.register(registerRequest, new CountryOrganizationsCallback() {
            // Only this outcome keeps the user on this screen. The sent password becomes the
            // rejected one, so the divider shows the error and the button hides until the text
            // changes.
            @Override
            public void onError(APIError err) {
                lastIncorrectPassword = password;
                updateDividerState(2);
                updateRegisterButton();

                showApiError(err);
            }

            @Override
            public void onFinishError(APIError err) {
                hideKeyboard();

                showApiError(err);

                resetState();

                ESTApp.instance.refreshSession();

                getHostActivity().showSplash(TransitionType.Standard, false);
            }

            @Override
            public void onStart() {
                hideKeyboard();

                resetState();

                ESTApp.instance.refreshSession();

                getHostActivity().showMainScreen(TransitionType.Standard);
            }

            @Override
            public void onCountriesLoaded(ArrayList<Country> list) {
                hideKeyboard();

                resetState();

                ESTApp.instance.refreshSession();

                getHostActivity().showCountryList(list, 0, TransitionType.Standard);
            }

            @Override
            public void onFinish() {
                hideKeyboard();

                resetState();

                ESTApp.instance.refreshSession();

                getHostActivity().showMainScreen(TransitionType.Standard);
            }

            @Override
            public void onOrganizationsLoaded(ArrayList<Organization> list) {
                hideKeyboard();

                resetState();

                ESTApp.instance.refreshSession();

                // A single organization is selected automatically; with several or none, the main
                // screen opens without a choice.
                if (list.size() == 1) {
                    selectOrganization(list.get(0));
                }

                getHostActivity().showMainScreen(TransitionType.Standard);
            }
        });
    }

    @Override
    public void goBack() {
        hideKeyboard();

        // Returns to the email step, passing whether the flow began from settings.
        getHostActivity().showLoginEmail(Boolean.valueOf(wentFromSettings), TransitionType.Back);
    }
}
