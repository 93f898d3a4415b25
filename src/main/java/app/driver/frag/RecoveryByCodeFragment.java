/*
 * Collects a four-digit recovery code in four one-character slots filled from an on-screen digit
 * pad, and sends it for the phone number of the account passed in the arguments. focusedSlot names
 * the slot the pad writes to. selectSlot moves it and recolors the dividers, and each slot's text
 * watcher moves focus forward and calls submitCode once a digit lands. submitCode does nothing
 * until all four slots hold text; it then joins them and calls runActionResult with the phone from
 * personFind, or from userProfile when personFind is absent. Success opens the password recovery
 * screen with the code, while an error marks every divider with the error color and, a second
 * later, clears all slots and refocuses the first. onCreateView binds views and listeners and then
 * runs readArguments, after which onViewCreated focuses slot 1.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.Country;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.ActionResultCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.gui.controls.ConfirmCodeEditText;
import est.gui.controls.DigitInputHandler;
import est.gui.listeners.CodeFieldListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the CodeFieldListener for its own four code fields: each field is registered with its
 * slot number 1 to 4 through setSlotListener, and clearField and selectSlot take that same
 * numbering.
 */
public class RecoveryByCodeFragment extends BaseFragment2 implements CodeFieldListener {

    ArrayList<Country> countries = null;

    boolean busy = false;

    FrameLayout rootLayout;
    LinearLayout contextTipLayout;

    ConfirmCodeEditText codeInput1;
    ConfirmCodeEditText codeInput2;
    ConfirmCodeEditText codeInput3;
    ConfirmCodeEditText codeInput4;

    ImageView asteriskIcon1;
    ImageView asteriskIcon2;
    ImageView asteriskIcon3;
    ImageView asteriskIcon4;

    View divider1;
    View divider2;
    View divider3;
    View divider4;

    private DigitInputHandler codeHelper1;
    private DigitInputHandler codeHelper2;
    private DigitInputHandler codeHelper3;
    private DigitInputHandler codeHelper4;

    FrameLayout keyLayout1;
    FrameLayout keyLayout2;
    FrameLayout keyLayout3;
    FrameLayout keyLayout4;
    FrameLayout keyLayout5;
    FrameLayout keyLayout6;
    FrameLayout keyLayout7;
    FrameLayout keyLayout8;
    FrameLayout keyLayout9;
    FrameLayout keyLayout0;

    TextView key1Label;
    TextView key2Label;
    TextView key3Label;
    TextView key4Label;
    TextView key5Label;
    TextView key6Label;
    TextView key7Label;
    TextView key8Label;
    TextView key9Label;
    TextView key0Label;
    TextView smsKeyLabel;
    TextView phoneKeyLabel;
    FrameLayout smsKeyLayout;
    FrameLayout deleteKeyLayout;

    /**
     * Slot that the key pad and delete key act on, from 1 to 4. Only selectSlot writes it, and
     * with 0 or any other value pressDigit and pressDelete do nothing.
     */
    private int focusedSlot = 0; // 0 - none

    /**
     * Filled by readArguments. When both are set, personFind wins in submitCode and goBack; when
     * both are null, no code is ever sent and goBack does not navigate.
     */
    private PersonFind personFind = null;
    private UserProfile userProfile = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the container attaches
        // it itself.
        final View rootView = inflater.inflate(R.layout.f_recovery_by_sms_code, container, false);

        rootLayout = (FrameLayout)rootView.findViewById(R.id.root);
        contextTipLayout = (LinearLayout)rootView.findViewById(R.id.contextTipLayout);

        codeInput1 = (ConfirmCodeEditText)rootView.findViewById(R.id.etConfirmationCode1);
        codeInput2 = (ConfirmCodeEditText)rootView.findViewById(R.id.etConfirmationCode2);
        codeInput3 = (ConfirmCodeEditText)rootView.findViewById(R.id.etConfirmationCode3);
        codeInput4 = (ConfirmCodeEditText)rootView.findViewById(R.id.etConfirmationCode4);

        // Load the fonts; only the thin face is applied here
        final TypefaceProvider typefaceProvider = getHostActivity().getMediaHelper();
        typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
        final Typeface thin = typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);
        typefaceProvider.getTypeface(TypefaceProvider.FontFamily.Wingdings2);

        codeInput1.setTypeface(thin);
        codeInput2.setTypeface(thin);
        codeInput3.setTypeface(thin);
        codeInput4.setTypeface(thin);

        asteriskIcon1 = (ImageView)rootView.findViewById(R.id.ivAsterisk1);
        asteriskIcon2 = (ImageView)rootView.findViewById(R.id.ivAsterisk2);
        asteriskIcon3 = (ImageView)rootView.findViewById(R.id.ivAsterisk3);
        asteriskIcon4 = (ImageView)rootView.findViewById(R.id.ivAsterisk4);

        divider1 = rootView.findViewById(R.id.vDivider1);
        divider2 = rootView.findViewById(R.id.vDivider2);
        divider3 = rootView.findViewById(R.id.vDivider3);
        divider4 = rootView.findViewById(R.id.vDivider4);

        // Each slot gets its own DigitInputHandler, and the key pad edits slots only through these
        // helpers, picked by focusedSlot in pressDigit and pressDelete.
        codeHelper1 = new DigitInputHandler(codeInput1);
        codeHelper2 = new DigitInputHandler(codeInput2);
        codeHelper3 = new DigitInputHandler(codeInput3);
        codeHelper4 = new DigitInputHandler(codeInput4);

        codeInput1.addTextChangedListener(new TextWatcher() {
            // Keeps a slot to one character by dropping everything after the first. Where the new
            // digit lands decides which one survives. If it is inserted at position 0, where
            // focusField puts the cursor when flagClear is true, "5" becomes "75" and "7" stays.
            // If it is added after the old digit, "57" keeps "5". The clear and the append each
            // run onTextChanged again.
            public void afterTextChanged(Editable s) {
                // If two characters have been entered...
                if (s.length() >= 2) {
                    // Extract the first character from the two...
                    Character character = (s.charAt(0));
                    // Clear the input field contents, then put the desired character inside it
                    s.clear();
                    s.append(character.charValue());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            // Fires for every change, including the clear and append made in afterTextChanged.
            // Typing over a digit runs it three times: at length 2 it moves focus but skips
            // submitCode, at length 0 it brings back the asterisk and left gravity, and at length
            // 1 it restores the centered look, moves focus again and tries submitCode.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    codeInput1.setGravity(Gravity.LEFT);
                    asteriskIcon1.setVisibility(View.VISIBLE);
                } else {
                    asteriskIcon1.setVisibility(View.INVISIBLE);
                    codeInput1.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Advances the pad to slot 2 as soon as slot 1 holds text. A cleared slot
                    // takes the empty branch instead, so clearField and the timed reset never move
                    // focus from here.
                    selectSlot(2, true);

                    // Called when a slot holds a single digit. It only sends once all four
                    // slots are filled, so the code goes out whichever slot is filled last.
                    if (s.length() == 1) submitCode();
                }
            }
        });
        codeInput2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // If two characters have been entered...
                if (s.length() >= 2) {
                    // Extract the first character from the two...
                    Character character = (s.charAt(0));
                    // Clear the input field contents, then put the desired character inside it
                    s.clear();
                    s.append(character.charValue());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    codeInput2.setGravity(Gravity.LEFT);
                    asteriskIcon2.setVisibility(View.VISIBLE);
                } else {
                    asteriskIcon2.setVisibility(View.INVISIBLE);
                    codeInput2.setGravity(Gravity.CENTER_HORIZONTAL);
                    // The clear and append inside afterTextChanged also pass through here, so this
                    // step can run more than once for one keystroke.
                    selectSlot(3, true);

                    if (s.length() == 1) submitCode();
                }
            }
        });
        codeInput3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // If two characters have been entered...
                if (s.length() >= 2) {
                    // Extract the first character from the two...
                    Character character = (s.charAt(0));
                    // Clear the input field contents, then put the desired character inside it
                    s.clear();
                    s.append(character.charValue());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    codeInput3.setGravity(Gravity.LEFT);
                    asteriskIcon3.setVisibility(View.VISIBLE);
                } else {
                    asteriskIcon3.setVisibility(View.INVISIBLE);
                    codeInput3.setGravity(Gravity.CENTER_HORIZONTAL);
                    selectSlot(4, true);

                    if (s.length() == 1) submitCode();
                }
            }
        });
        codeInput4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // If two characters have been entered...
                if (s.length() >= 2) {
                    // Extract the first character from the two...
                    Character character = (s.charAt(0));
                    // Clear the input field contents, then put the desired character inside it
                    s.clear();
                    s.append(character.charValue());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    codeInput4.setGravity(Gravity.LEFT);
                    asteriskIcon4.setVisibility(View.VISIBLE);
                } else {
                    asteriskIcon4.setVisibility(View.INVISIBLE);
                    // Slot 4 has no next slot, so focus is left where it is after the last digit.
                    codeInput4.setGravity(Gravity.CENTER_HORIZONTAL);

                    if (s.length() == 1) submitCode();
                }
            }
        });

        // Handles every touch event on slot 1 itself and returns true, so the field's default
        // touch handling, such as cursor placement, does not run, and a tap only moves the pad to
        // this slot. The listener fires for each event of a gesture, so one tap calls selectSlot
        // more than once.
        codeInput1.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int inputType = codeInput1.getInputType();       // Backup the input type

                if(Build.VERSION.SDK_INT >=11) {
                    codeInput1.setRawInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    codeInput1.setRawInputType(InputType.TYPE_NULL);
                }

                selectSlot(1, true);

                codeInput1.setInputType(inputType);                  // Restore input type

                return true;      // Consume touch event
            }
        });
        codeInput2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int inputType = codeInput2.getInputType();       // Backup the input type

                if(Build.VERSION.SDK_INT >=11) {
                    codeInput2.setRawInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    codeInput2.setRawInputType(InputType.TYPE_NULL);
                }

                selectSlot(2, true);

                codeInput2.setInputType(inputType);                  // Restore input type

                return true;      // Consume touch event
            }
        });
        codeInput3.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int inputType = codeInput3.getInputType();       // Backup the input type

                if(Build.VERSION.SDK_INT >=11) {
                    codeInput3.setRawInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    codeInput3.setRawInputType(InputType.TYPE_NULL);
                }

                selectSlot(3, true);

                codeInput3.setInputType(inputType);                  // Restore input type

                return true;      // Consume touch event
            }
        });
        codeInput4.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int inputType = codeInput4.getInputType();       // Backup the input type

                if(Build.VERSION.SDK_INT >=11) {
                    codeInput4.setRawInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    codeInput4.setRawInputType(InputType.TYPE_NULL);
                }

                selectSlot(4, true);

                codeInput4.setInputType(inputType);                  // Restore input type

                return true;      // Consume touch event
            }
        });

        // Shows the cursor only in the slot that holds focus. Together with the cursors hidden at
        // the end of onCreateView, this means at most one slot shows a cursor.
        codeInput1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    codeInput1.setCursorVisible(true);
                } else{
                    codeInput1.setCursorVisible(false);
                }
            }
        });
        codeInput2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    codeInput2.setCursorVisible(true);
                } else{
                    codeInput2.setCursorVisible(false);
                }
            }
        });
        codeInput3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    codeInput3.setCursorVisible(true);
                } else{
                    codeInput3.setCursorVisible(false);
                }
            }
        });
        codeInput4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    codeInput4.setCursorVisible(true);
                } else{
                    codeInput4.setCursorVisible(false);
                }
            }
        });

        // Registers this fragment with each field under its slot number, matching the indexes that
        // clearField and selectSlot accept.
        codeInput1.setSlotListener(1, this);
        codeInput2.setSlotListener(2, this);
        codeInput3.setSlotListener(3, this);
        codeInput4.setSlotListener(4, this);

        // On API level 11 and up the fields are made text-selectable. Older levels get plain
        // setFocusable, since setTextIsSelectable is not available there.
        if(Build.VERSION.SDK_INT >=11) {
            codeInput1.setTextIsSelectable(true);
            codeInput2.setTextIsSelectable(true);
            codeInput3.setTextIsSelectable(true);
            codeInput4.setTextIsSelectable(true);
        } else {
            codeInput1.setFocusable(true);
            codeInput2.setFocusable(true);
            codeInput3.setFocusable(true);
            codeInput4.setFocusable(true);
        }
        // Cursors start hidden, and the focus listeners turn one on when onViewCreated focuses
        // slot 1.
        codeInput1.setCursorVisible(false);
        codeInput2.setCursorVisible(false);
        codeInput3.setCursorVisible(false);
        codeInput4.setCursorVisible(false);

        bindKeyViews(rootView);
        // Runs here, before any digit can be typed, so the recipient is already set when
        // submitCode or goBack needs it.
        readArguments();

        return rootView;
    }

    /**
     * Binds the twelve key labels and gives all of them the thin face, wires the ten digit keys to
     * pressDigit and the delete key to pressDelete, and hides the SMS key. The phone key label
     * only gets the font; no click listener is set for it here.
     */
    private void bindKeyViews(View rootView) {
        final TypefaceProvider typefaceProvider = getHostActivity().getMediaHelper();
        final Typeface thin = typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        key1Label = (TextView)rootView.findViewById(R.id.tvKey1);
        key2Label = (TextView)rootView.findViewById(R.id.tvKey2);
        key3Label = (TextView)rootView.findViewById(R.id.tvKey3);
        key4Label = (TextView)rootView.findViewById(R.id.tvKey4);
        key5Label = (TextView)rootView.findViewById(R.id.tvKey5);
        key6Label = (TextView)rootView.findViewById(R.id.tvKey6);
        key7Label = (TextView)rootView.findViewById(R.id.tvKey7);
        key8Label = (TextView)rootView.findViewById(R.id.tvKey8);
        key9Label = (TextView)rootView.findViewById(R.id.tvKey9);
        key0Label = (TextView)rootView.findViewById(R.id.tvKey0);
        smsKeyLabel = (TextView)rootView.findViewById(R.id.tvKeySMS);
        phoneKeyLabel = (TextView)rootView.findViewById(R.id.tvKeyPhone);

        key1Label.setTypeface(thin);
        key2Label.setTypeface(thin);
        key3Label.setTypeface(thin);
        key4Label.setTypeface(thin);
        key5Label.setTypeface(thin);
        key6Label.setTypeface(thin);
        key7Label.setTypeface(thin);
        key8Label.setTypeface(thin);
        key9Label.setTypeface(thin);
        key0Label.setTypeface(thin);
        smsKeyLabel.setTypeface(thin);
        phoneKeyLabel.setTypeface(thin);

        keyLayout1 = (FrameLayout)rootView.findViewById(R.id.flKey1);
        keyLayout2 = (FrameLayout)rootView.findViewById(R.id.flKey2);
        keyLayout3 = (FrameLayout)rootView.findViewById(R.id.flKey3);
        keyLayout4 = (FrameLayout)rootView.findViewById(R.id.flKey4);
        keyLayout5 = (FrameLayout)rootView.findViewById(R.id.flKey5);
        keyLayout6 = (FrameLayout)rootView.findViewById(R.id.flKey6);
        keyLayout7 = (FrameLayout)rootView.findViewById(R.id.flKey7);
        keyLayout8 = (FrameLayout)rootView.findViewById(R.id.flKey8);
        keyLayout9 = (FrameLayout)rootView.findViewById(R.id.flKey9);
        keyLayout0 = (FrameLayout)rootView.findViewById(R.id.flKey0);
        smsKeyLayout = (FrameLayout)rootView.findViewById(R.id.flKeySMS);
        deleteKeyLayout = (FrameLayout)rootView.findViewById(R.id.flKeyDel);

        keyLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(1);
            }
        });
        keyLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(2);
            }
        });
        keyLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(3);
            }
        });
        keyLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(4);
            }
        });
        keyLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(5);
            }
        });
        keyLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(6);
            }
        });
        keyLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(7);
            }
        });
        keyLayout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(8);
            }
        });
        keyLayout9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(9);
            }
        });
        keyLayout0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(0);
            }
        });

        deleteKeyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDelete();
            }
        });

        // INVISIBLE keeps the SMS key's space in the layout, so the other keys do not shift.
        smsKeyLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Hands the digit to the helper of the focused slot, and drops the press when no slot is
     * focused. Moving on to the next slot is left to that slot's text watcher and is not done
     * here.
     */
    private void pressDigit(final int digit) {
        switch (focusedSlot) {
            case 1:
                codeHelper1.appendDigit(digit);
                break;
            case 2:
                codeHelper2.appendDigit(digit);
                break;
            case 3:
                codeHelper3.appendDigit(digit);
                break;
            case 4:
                codeHelper4.appendDigit(digit);
                break;

            default:
                break;
        }
    }

    /**
     * Deletes in the focused slot, and steps back when that slot is already empty. Slot 1 always
     * deletes in place. For slots 2 to 4, an empty slot makes delete clear the previous slot and
     * focus it. Example: after typing 1 and 2, focus has moved to the empty slot 3, so one delete
     * clears slot 2 and focuses it. The next delete, with slot 2 now empty, clears slot 1.
     */
    private void pressDelete() {
        switch (focusedSlot) {
            case 1:
                codeHelper1.deleteLast();
                break;
            case 2:
                if (codeInput2.getText().toString().length() > 0) {
                    codeHelper2.deleteLast();
                } else {
                    clearField(1);
                    selectSlot(1, true);
                }
                break;
            case 3:
                if (codeInput3.getText().toString().length() > 0) {
                    codeHelper3.deleteLast();
                } else {
                    clearField(2);
                    selectSlot(2, true);
                }
                break;
            case 4:
                if (codeInput4.getText().toString().length() > 0) {
                    codeHelper4.deleteLast();
                } else {
                    clearField(3);
                    selectSlot(3, true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads the two recipients under the keys "userProfile" and "personFind". Without arguments
     * both stay null.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle!=null){
            userProfile = bundle.getParcelable("userProfile");
            personFind = bundle.getParcelable("personFind");
        }
    }

    /**
     * Focuses slot 1 once the view exists. This also sets focusedSlot, so the key pad works, and
     * marks the first divider as focused.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectSlot(1, true);
    }

    /**
     * Called by each slot watcher whenever that slot reaches one character, so it returns without
     * effect until the last empty slot is filled. Because every fill calls it, changing a digit
     * while all four slots are filled sends the code again.
     */
    protected void submitCode() {
        final String firstCode = codeInput1.getText().toString();
        final String secondCode = codeInput2.getText().toString();
        final String thirdCode = codeInput3.getText().toString();
        final String fourthCode = codeInput4.getText().toString();

        if (firstCode.length() > 0
                && secondCode.length() > 0
                && thirdCode.length() > 0
                && fourthCode.length() > 0) {

            hideKeyboard();

            // Joins the slots in order, so "4", "0", "7", "1" become the code "4071".
            final String code = firstCode + secondCode + thirdCode + fourthCode;
            // personFind is checked first, and its phone is used even when userProfile is also
            // set. With neither set, nothing is sent and the slots stay filled.
            if (personFind != null) {
                ESTApp.instance.auth.runActionResult(personFind.getPhone(), code, new ActionResultCallback() {
                    @Override
                    public void onSuccess() {
                        // The code goes on to the password screen with the matching recipient, and
                        // null in the other recipient position.
                        getHostActivity().showRecoveryPassword(code, null, personFind, TransitionType.Next);
                    }

                    @Override
                    public void onError(APIError error) {
                        showApiError(error);
                        // Marks the dividers and schedules the reset; the slots stay filled until
                        // the timer clears them.
                        showErrorAndReset();
                    }
                });

            } else if (userProfile != null) {
                ESTApp.instance.auth.runActionResult(userProfile.getPhone(), code, new ActionResultCallback() {
                    @Override
                    public void onSuccess() {
                        getHostActivity().showRecoveryPassword(code, userProfile, null, TransitionType.Next);
                    }

                    @Override
                    public void onError(APIError error) {
                        showApiError(error);
                        showErrorAndReset();
                    }
                });

            }
        }
    }

    /**
     * Paints all four dividers with the error color (type 2), then schedules a one-shot
     * ResetCodeTask on a new Timer 1000 ms later.
     */
    protected void showErrorAndReset() {
        setDividerColor(divider1, 2);
        setDividerColor(divider2, 2);
        setDividerColor(divider3, 2);
        setDividerColor(divider4, 2);

        Timer resetTimer = new Timer();
        ResetCodeTask resetTask = new ResetCodeTask();
        // The task keeps its Timer so it can cancel it when it runs. Each reset creates its own
        // Timer, and cancelling ends that timer's background thread.
        resetTask.timer = resetTimer;
        resetTimer.schedule(resetTask, 1000);
    }

    /**
     * Runs once on the Timer's background thread, and posts the field work with runOnUiThread
     * because views must be changed on the main thread. Clearing the slots runs each watcher's
     * empty branch, which restores the asterisks. selectSlot(1, true) then replaces the error
     * colors with the focused and idle ones.
     */
    class ResetCodeTask extends TimerTask {
        int secondsLeft = 20;
        int initialSeconds = 20;
        Timer timer;

        public void run() {
            // Cancelling from inside run lets this run finish but keeps the timer from running
            // anything further.
            timer.cancel();
            getHostActivity().runOnUiThread(new Runnable() {
                public void run() {
                    codeInput1.getText().clear();
                    codeInput2.getText().clear();
                    codeInput3.getText().clear();
                    codeInput4.getText().clear();

                    selectSlot(1, true);
                }
            });
        }
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new LoginEmailFragment();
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
    public void applyOrientation() {
        // Locks the screen to portrait whenever this fragment applies its orientation.
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Hides the keyboard, then returns to the login password screen when a personFind was passed,
     * or to the profile otherwise. With neither recipient set, it only hides the keyboard.
     */
    @Override
    public void goBack() {
        hideKeyboard();

        if (personFind != null) {
            getHostActivity().showLoginPass(personFind, false, TransitionType.Previous);
        } else if (userProfile != null) {
            getHostActivity().showProfile(userProfile, TransitionType.Back);
        }
    }

    /**
     * Empties one slot by index and ignores other indexes. Each clear runs that slot's watcher
     * empty branch, which shows the asterisk again without moving focus.
     */
    @Override
    public void clearField(int index) {
        switch (index) {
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

    /**
     * Stores index in focusedSlot before the switch, so an index outside 1 to 4 still leaves the
     * pad with no slot to act on, while focus and dividers stay as they were. For 1 to 4 it
     * focuses that field, colors its divider as focused (type 1) and the other three as idle (type
     * 0), which also removes any error color.
     */
    @Override
    public void selectSlot(int index, boolean flagClear) {
        focusedSlot = index;

        switch (index) {
            case 1:
                focusField(codeInput1, flagClear);

                setDividerColor(divider1, 1);
                setDividerColor(divider2, 0);
                setDividerColor(divider3, 0);
                setDividerColor(divider4, 0);

                break;
            case 2:
                focusField(codeInput2, flagClear);

                setDividerColor(divider1, 0);
                setDividerColor(divider2, 1);
                setDividerColor(divider3, 0);
                setDividerColor(divider4, 0);

                break;
            case 3:
                focusField(codeInput3, flagClear);

                setDividerColor(divider1, 0);
                setDividerColor(divider2, 0);
                setDividerColor(divider3, 1);
                setDividerColor(divider4, 0);

                break;
            case 4:
                focusField(codeInput4, flagClear);

                setDividerColor(divider1, 0);
                setDividerColor(divider2, 0);
                setDividerColor(divider3, 0);
                setDividerColor(divider4, 1);

                break;
        }
    }

    // 0 - idle, 1 - focused, 2 - error
    private void setDividerColor(View divider, int type) {
        // Any type other than 0, 1 or 2 leaves the background unchanged.
        switch (type) {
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

    /**
     * Moves focus to the field and, only if the field got focus and holds text, places the cursor:
     * at position 0 when flagResetContents is true, after the last character otherwise. Every
     * caller in this class passes true, so the cursor sits before the existing digit, where a
     * digit inserted at the cursor ends up first and survives the watcher's trim.
     */
    private void focusField(EditText field, boolean flagResetContents) {
        if (field.requestFocus()) {
            String text = field.getText().toString();
            if (text.length() > 0) {
                field.setSelection(flagResetContents ? 0 : text.length());
            }
        }
    }
}
