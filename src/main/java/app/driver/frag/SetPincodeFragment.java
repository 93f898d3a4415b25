/*
 * Runs a four-digit code entry screen, where each digit sits in its own one-character field and
 * comes from an on-screen keypad or from typing. The selectedField index ties the parts together:
 * selectField records it, focuses that field and highlights its divider, and pressDigit and
 * deleteLastDigit send key presses to the DigitInputHandler of that field. Each field's
 * TextWatcher keeps one character, moves focus forward and calls submitIfComplete, which joins the
 * four fields, stores the result on the profile and picks the next screen. The arguments read in
 * onCreateView (countryList, previousScreen) steer that routing and goBack, and onViewCreated
 * selects field 1 so keypad input has a target from the start.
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
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.auth.Inner.model.UserProfile;
import est.auth.Media.utils.TypefaceProvider.FontFamily;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CountryStringCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.utils.AvatarLoader.AvatarLoadCallback;
import est.gui.controls.ConfirmCodeEditText;
import est.gui.controls.DigitInputHandler;
import est.gui.controls.RoundImageButton;
import est.gui.listeners.CodeFieldListener;

import java.util.ArrayList;

/**
 * Acts as the CodeFieldListener for all four fields; each field is registered with its 1-based
 * index, and clearField and selectField switch on that same index.
 */
public class SetPincodeFragment extends BaseFragment2 implements CodeFieldListener {
	TextView contextTip, driverNameView;
	FrameLayout keyFrame1, keyFrame2, keyFrame3, keyFrame4, keyFrame5, keyFrame6, keyFrame7, keyFrame8, keyFrame9, keyFrame0, keyFrameSms, keyFrameDel, rootLayout;
	LinearLayout contextTipLayout;
	ConfirmCodeEditText codeEdit1, codeEdit2, codeEdit3, codeEdit4;
	/**
	 * Stays null unless the arguments carry "countryList"; hasCountryList becomes true only when
	 * that list is non-null, and it then takes precedence in both submitIfComplete and goBack.
	 */
	ArrayList<Country> countryList = null;
	boolean hasCountryList = false;
	ImageView avatarView, asterisk1, asterisk2, asterisk3, asterisk4, ellipsizeShadow;
	RoundImageButton avatarButton;
	/**
	 * Read from the arguments, and 0 when the key or the whole bundle is missing; only the values
	 * 1 (openNextScreen) and 3 (goBack) change behaviour here.
	 */
	int previousScreen;
	/**
	 * Stays 0 until the first selectField call, and 0 matches no case in pressDigit or
	 * deleteLastDigit, so a key pressed before then changes no field.
	 */
	private int selectedField = 0;
	View divider1;
	View divider2;
	View divider3;
	View divider4;
	/**
	 * One handler per field, each wrapping its ConfirmCodeEditText; keypad digits reach a field
	 * only through these.
	 */
	private DigitInputHandler digitHandler1;
	private DigitInputHandler digitHandler2;
	private DigitInputHandler digitHandler3;
	private DigitInputHandler digitHandler4;
	TextView keyLabel1, keyLabel2, keyLabel3, keyLabel4, keyLabel5, keyLabel6, keyLabel7, keyLabel8, keyLabel9, keyLabel0, keyLabelSms, keyLabelPhone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the fragment returns the view and the container
		// attaches it.
		View view = inflater.inflate(R.layout.f_set_pincode, parent, false);
		

		contextTip = (TextView) view.findViewById(R.id.contextTip);
		rootLayout = (FrameLayout) view.findViewById(R.id.root);

		contextTipLayout = (LinearLayout) view.findViewById(R.id.contextTipLayout);

		driverNameView = (TextView) view.findViewById(R.id.tvDriverName);
		avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
		avatarButton = (RoundImageButton) view.findViewById(R.id.ribAvatar);
		ellipsizeShadow = (ImageView) view.findViewById(R.id.ivEllipsizeShadow);

		codeEdit1 = (ConfirmCodeEditText) view.findViewById(R.id.etConfirmationCode1);
		codeEdit2 = (ConfirmCodeEditText) view.findViewById(R.id.etConfirmationCode2);
		codeEdit3 = (ConfirmCodeEditText) view.findViewById(R.id.etConfirmationCode3);
		codeEdit4 = (ConfirmCodeEditText) view.findViewById(R.id.etConfirmationCode4);

		Typeface pfSquareSansProRegular = getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProRegular);
		Typeface pfSquareSansProLight = getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProLight);
		Typeface pfSquareSansProItalic = getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProItalic);
		Typeface pfSquareSansProThin = getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProThin);
		Typeface wingdings2 = getHostActivity().getMediaHelper().getTypeface(FontFamily.Wingdings2);

		contextTip.setTypeface(pfSquareSansProThin);
		driverNameView.setTypeface(pfSquareSansProLight);
		codeEdit1.setTypeface(pfSquareSansProThin);
		codeEdit2.setTypeface(pfSquareSansProThin);
		codeEdit3.setTypeface(pfSquareSansProThin);
		codeEdit4.setTypeface(pfSquareSansProThin);

		asterisk1 = (ImageView) view.findViewById(R.id.ivAsterisk1);
		asterisk2 = (ImageView) view.findViewById(R.id.ivAsterisk2);
		asterisk3 = (ImageView) view.findViewById(R.id.ivAsterisk3);
		asterisk4 = (ImageView) view.findViewById(R.id.ivAsterisk4);

		divider1 = view.findViewById(R.id.vDivider1);
		divider2 = view.findViewById(R.id.vDivider2);
		divider3 = view.findViewById(R.id.vDivider3);
		divider4 = view.findViewById(R.id.vDivider4);

		// The handlers must exist before initKeypad wires the keys that call them.
		digitHandler1 = new DigitInputHandler(codeEdit1);
		digitHandler2 = new DigitInputHandler(codeEdit2);
		digitHandler3 = new DigitInputHandler(codeEdit3);
		digitHandler4 = new DigitInputHandler(codeEdit4);

		codeEdit1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A single-character change moves focus on to field 2 before checking for completion,
				// so typing fills the fields left to right. Emptying the field only restores the
				// placeholder asterisk and left gravity; focus stays where it is.
				if (s.length() == 0) {
					codeEdit1.setGravity(Gravity.LEFT);
					asterisk1.setVisibility(View.VISIBLE);
				} else {
					asterisk1.setVisibility(View.INVISIBLE);
					codeEdit1.setGravity(Gravity.CENTER_HORIZONTAL);
					if (s.length() == 1) {
						selectField(2, true);
						submitIfComplete();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// keep only the first character
				if (s.length() >= 2) {
					// Clearing and re-appending the Editable re-enters this watcher, so
					// onTextChanged runs again for the emptied text and then for the single
					// character. Only that single character advances focus and calls
					// submitIfComplete; the two-character text is never submitted.
					Character char1 = s.charAt(0);
					s.clear();
					s.append(char1);
				}
			}
		});

		// Same pattern as field 1: one character advances focus to field 3 and then checks for
		// completion.
		codeEdit2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					codeEdit2.setGravity(Gravity.LEFT);
					asterisk2.setVisibility(View.VISIBLE);
				} else {
					asterisk2.setVisibility(View.INVISIBLE);
					codeEdit2.setGravity(Gravity.CENTER_HORIZONTAL);
					if (s.length() == 1) {
						selectField(3, true);
						submitIfComplete();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 2) {
					Character char1 = s.charAt(0);
					s.clear();
					s.append(char1);
				}
			}
		});

		codeEdit3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					codeEdit3.setGravity(Gravity.LEFT);
					asterisk3.setVisibility(View.VISIBLE);
				} else {
					asterisk3.setVisibility(View.INVISIBLE);
					codeEdit3.setGravity(Gravity.CENTER_HORIZONTAL);
					if (s.length() == 1) {
						selectField(4, true);
						submitIfComplete();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 2) {
					Character char1 = s.charAt(0);
					s.clear();
					s.append(char1);
				}
			}
		});

		// The last field has no next field, so a single character only triggers the completion
		// check.
		codeEdit4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					codeEdit4.setGravity(Gravity.LEFT);
					asterisk4.setVisibility(View.VISIBLE);
				} else {
					asterisk4.setVisibility(View.INVISIBLE);
					codeEdit4.setGravity(Gravity.CENTER_HORIZONTAL);
					if (s.length() == 1) {
						submitIfComplete();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 2) {
					Character char1 = s.charAt(0);
					s.clear();
					s.append(char1);
				}
			}
		});

		// Reads the field's input type first, swaps in a raw type (TYPE_CLASS_TEXT from Honeycomb
		// on, TYPE_NULL before) while selectField runs, and then restores the original type.
		// Returning true consumes the touch, so the EditText's own touch handling does not run and
		// selection comes only from selectField.
		codeEdit1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int inType = codeEdit1.getInputType();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					codeEdit1.setRawInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					codeEdit1.setRawInputType(InputType.TYPE_NULL);
				}

				selectField(1, true);
				codeEdit1.setInputType(inType);
				return true;
			}});

		codeEdit2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int inType = codeEdit2.getInputType(); // Backup the input type
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					codeEdit2.setRawInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					codeEdit2.setRawInputType(InputType.TYPE_NULL);
				}

				selectField(2, true);
				codeEdit2.setInputType(inType);
				return true;
			}});

		codeEdit3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int inType = codeEdit3.getInputType();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					codeEdit3.setRawInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					codeEdit3.setRawInputType(InputType.TYPE_NULL);
				}

				selectField(3, true);
				codeEdit3.setInputType(inType);
				return true;
			}});

		codeEdit4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int inType = codeEdit4.getInputType(); // Backup the input type
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					codeEdit4.setRawInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					codeEdit4.setRawInputType(InputType.TYPE_NULL);
				}

				selectField(4, true);
				codeEdit4.setInputType(inType);
				return true;
			}});

		// The cursor is shown only while the field has focus; together with the calls below that
		// hide all four cursors, at most the focused field shows one.
		codeEdit1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					codeEdit1.setCursorVisible(true);
				} else {
					codeEdit1.setCursorVisible(false);
				}
			}});

		codeEdit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					codeEdit2.setCursorVisible(true);
				} else {
					codeEdit2.setCursorVisible(false);
				}
			}});

		codeEdit3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					codeEdit3.setCursorVisible(true);
				} else {
					codeEdit3.setCursorVisible(false);
				}
			}});

		codeEdit4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					codeEdit4.setCursorVisible(true);
				} else {
					codeEdit4.setCursorVisible(false);
				}
			}});

		// The index passed here is what the field hands back to clearField and selectField, so it
		// must match that field's position.
		codeEdit1.setCodeListener(1, SetPincodeFragment.this);
		codeEdit2.setCodeListener(2, SetPincodeFragment.this);
		codeEdit3.setCodeListener(3, SetPincodeFragment.this);
		codeEdit4.setCodeListener(4, SetPincodeFragment.this);

		// setTextIsSelectable exists only from API 11; older devices fall back to making the
		// fields focusable.
		if (Build.VERSION.SDK_INT >= 11) {
			codeEdit1.setTextIsSelectable(true);
			codeEdit2.setTextIsSelectable(true);
			codeEdit3.setTextIsSelectable(true);
			codeEdit4.setTextIsSelectable(true);
		} else {
			codeEdit1.setFocusable(true);
			codeEdit2.setFocusable(true);
			codeEdit3.setFocusable(true);
			codeEdit4.setFocusable(true);
		}

		codeEdit1.setCursorVisible(false);
		codeEdit2.setCursorVisible(false);
		codeEdit3.setCursorVisible(false);
		codeEdit4.setCursorVisible(false);

		setBackClickListener(rootLayout);

		initKeypad(view);
		readArguments();

        avatarButton.setShowBorder(false);
        // The placeholder is set before loadAvatar, so the button shows it whenever loading is
        // skipped or has not finished.
        avatarButton.setBackgroundImage(getResources().getDrawable(R.drawable.profile_no_avatar));
		loadAvatar();

		showUserName();

		return view;
	}

    /**
     * Does nothing when there is no profile. A null avatar URL shows the plain ImageView. The
     * button's asynchronous load runs only for user status 3 or above, and if it fails the
     * ImageView is shown and the button hidden; a successful load changes no visibility.
     */
    private void loadAvatar() {
        if (ESTApp.instance.auth.getProfile() != null) {
            if (ESTApp.instance.auth.getPersonInfo().getAvatarUrl() == null) {
				avatarView.setVisibility(View.VISIBLE);
            }

            if (ESTApp.instance.auth.getUserStatus() >= 3) {
                ESTApp.instance.getAvatarLoader().load(avatarButton, null, new AvatarLoadCallback() {
                    @Override
                    public void onLoadFailed() {
                        avatarView.setVisibility(View.VISIBLE);
                        avatarButton.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoaded() {

                    }
                });
            }
        }
    }

	/**
	 * Picks the shown name by precedence: full name in upper case; if that is empty, the login in
	 * lower case; failing that, the phone; otherwise an empty string. For example, an empty full
	 * name with login "Driver" gives "driver".
	 */
	private void showUserName() {
		String userName = "";

		UserProfile user = ESTApp.instance.auth.getProfile();
		if (user != null) {
			userName = user.getFullName().toUpperCase();
			if (userName.equals("")) {
				if (user.getLogin() != null) {
					userName = user.getLogin().toLowerCase();
				} else if (user.getPhone() != null) {
					userName = user.getPhone();
				}
			}
		}
		setUserName(userName);
	}

	/**
	 * The width check waits for a pre-draw callback because the view's measured width is only
	 * valid after layout. The listener removes itself so it runs once, and returning true lets the
	 * frame draw.
	 */
	private void setUserName(final String userName) {
		driverNameView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				driverNameView.getViewTreeObserver().removeOnPreDrawListener(this);
				if (isTextTooWide(driverNameView, userName)) {
					ellipsizeShadow.setVisibility(View.VISIBLE);
				} else {
					ellipsizeShadow.setVisibility(View.INVISIBLE);
				}
				return true;
			}
		});

		// The text is set after the listener is registered, so the first pre-draw after this
		// layout already measures against the new name.
		driverNameView.setText(userName);
	}

	/**
	 * Compares the text's pixel width under the view's own paint with the view's measured width;
	 * equal widths count as too wide, so text of 240 px in a 240 px view shows the fade shadow.
	 */
	private boolean isTextTooWide(TextView tv, String text) {
		return (tv.getPaint().measureText(text) >= tv.getMeasuredWidth());
	}

	/**
	 * Finds the keypad labels and key frames, gives each label the thin typeface, and maps digit
	 * keys to pressDigit and the delete key to deleteLastDigit; the phone label gets no click
	 * handling here.
	 */
	private void initKeypad(View mainView) {
		Typeface pfSquareSansProThin = getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProThin);

		keyLabel1 = (TextView) mainView.findViewById(R.id.tvKey1);
		keyLabel2 = (TextView) mainView.findViewById(R.id.tvKey2);
		keyLabel3 = (TextView) mainView.findViewById(R.id.tvKey3);
		keyLabel4 = (TextView) mainView.findViewById(R.id.tvKey4);
		keyLabel5 = (TextView) mainView.findViewById(R.id.tvKey5);
		keyLabel6 = (TextView) mainView.findViewById(R.id.tvKey6);
		keyLabel7 = (TextView) mainView.findViewById(R.id.tvKey7);
		keyLabel8 = (TextView) mainView.findViewById(R.id.tvKey8);
		keyLabel9 = (TextView) mainView.findViewById(R.id.tvKey9);
		keyLabel0 = (TextView) mainView.findViewById(R.id.tvKey0);
		keyLabelSms = (TextView) mainView.findViewById(R.id.tvKeySMS);
		keyLabelPhone = (TextView) mainView.findViewById(R.id.tvKeyPhone);

		keyLabel1.setTypeface(pfSquareSansProThin);
		keyLabel2.setTypeface(pfSquareSansProThin);
		keyLabel3.setTypeface(pfSquareSansProThin);
		keyLabel4.setTypeface(pfSquareSansProThin);
		keyLabel5.setTypeface(pfSquareSansProThin);
		keyLabel6.setTypeface(pfSquareSansProThin);
		keyLabel7.setTypeface(pfSquareSansProThin);
		keyLabel8.setTypeface(pfSquareSansProThin);
		keyLabel9.setTypeface(pfSquareSansProThin);
		keyLabel0.setTypeface(pfSquareSansProThin);
		keyLabelSms.setTypeface(pfSquareSansProThin);
		keyLabelPhone.setTypeface(pfSquareSansProThin);

		keyFrame1 = (FrameLayout) mainView.findViewById(R.id.flKey1);
		keyFrame2 = (FrameLayout) mainView.findViewById(R.id.flKey2);
		keyFrame3 = (FrameLayout) mainView.findViewById(R.id.flKey3);
		keyFrame4 = (FrameLayout) mainView.findViewById(R.id.flKey4);
		keyFrame5 = (FrameLayout) mainView.findViewById(R.id.flKey5);
		keyFrame6 = (FrameLayout) mainView.findViewById(R.id.flKey6);
		keyFrame7 = (FrameLayout) mainView.findViewById(R.id.flKey7);
		keyFrame8 = (FrameLayout) mainView.findViewById(R.id.flKey8);
		keyFrame9 = (FrameLayout) mainView.findViewById(R.id.flKey9);
		keyFrame0 = (FrameLayout) mainView.findViewById(R.id.flKey0);
		keyFrameSms = (FrameLayout) mainView.findViewById(R.id.flKeySMS);
		keyFrameDel = (FrameLayout) mainView.findViewById(R.id.flKeyDel);

		keyFrame1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pressDigit(1);
			}
		});

		keyFrame2.setOnClickListener(new View.OnClickListener() {
										 @Override
										 public void onClick(View v) {
											pressDigit(2);
										 }
									 });

		keyFrame3.setOnClickListener(new View.OnClickListener() {
										 @Override
										 public void onClick(View v) {
											 pressDigit(3);
										 }
									 });

		keyFrame4.setOnClickListener(new View.OnClickListener() {
										 @Override
										 public void onClick(View v) {
											 pressDigit(4);
										 }
									 });

		keyFrame5.setOnClickListener(new View.OnClickListener() {
										 @Override
										 public void onClick(View v) {
											 pressDigit(5);
										 }
									 });

		keyFrame6.setOnClickListener(new View.OnClickListener() {
										 @Override
										 public void onClick(View v) {
											 pressDigit(6);
										 }
									 });

		keyFrame7.setOnClickListener(new View.OnClickListener() {
										 @Override
										 public void onClick(View v) {
											 pressDigit(7);
										 }
									 });

		keyFrame8.setOnClickListener(new View.OnClickListener() {
										 @Override
										 public void onClick(View v) {
											 pressDigit(8);
										 }
									 });

		keyFrame9.setOnClickListener(new View.OnClickListener() {
										 @Override
										 public void onClick(View v) {
											 pressDigit(9);
										 }
									 });

		keyFrame0.setOnClickListener(new View.OnClickListener() {
										 @Override
										 public void onClick(View v) {
											 pressDigit(0);
										 }
									 });

		keyFrameDel.setOnClickListener(new View.OnClickListener() {
										 @Override
										 public void onClick(View v) {
											 deleteLastDigit();
										 }
									 });

		// INVISIBLE rather than GONE keeps the SMS key's slot in the layout, so the other keys
		// stay where they are.
		keyFrameSms.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sends the digit to the handler of the selected field; any text change the handler makes then
	 * goes through that field's TextWatcher, which handles focus advance and submission.
	 */
	private void pressDigit(int digit) {
		switch (selectedField) {
			case 1:
				digitHandler1.appendDigit(digit);
				break;
			case 2:
				digitHandler2.appendDigit(digit);
				break;
			case 3:
				digitHandler3.appendDigit(digit);
				break;
			case 4:
				digitHandler4.appendDigit(digit);
				break;
		}
		// Runs on every key press, including one that matched no field.
		cancelLoading();
	}

	/**
	 * Works as a backspace across fields. In field 1 it always deletes in place. In fields 2 to 4
	 * it deletes from the current field if it has text; otherwise it clears the previous field and
	 * moves there. For example, with fields "1", "2", "" and field 3 selected, one press empties
	 * field 2 and selects it.
	 */
	private void deleteLastDigit() {
		switch (selectedField) {
			case 1:
				digitHandler1.deleteDigit();
				break;
			case 2:
				if (codeEdit2.getText().toString().length() > 0) {
					digitHandler2.deleteDigit();
				} else {
					clearField(1);
					selectField(1, true);
				}
				break;
			case 3:
				if (codeEdit3.getText().toString().length() > 0) {
					digitHandler3.deleteDigit();
				} else {
					clearField(2);
					selectField(2, true);
				}
				break;
			case 4:
				if (codeEdit4.getText().toString().length() > 0) {
					digitHandler4.deleteDigit();
				} else {
					clearField(3);
					selectField(3, true);
				}
				break;
		}
		cancelLoading();
	}

	/**
	 * A null bundle leaves countryList null, hasCountryList false and previousScreen 0.
	 */
	private void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			countryList = args.getParcelableArrayList("countryList");
			if (countryList != null) {
				hasCountryList = true;
			}

			previousScreen = args.getInt("previousScreen");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs once the view exists, so the focus request can succeed and keypad input goes to
		// field 1.
		selectField(1, true);
	}

	/**
	 * Runs when a field changes to a single character, so it fires as soon as all four hold a
	 * character. The code is joined in field order, e.g. "1", "2", "3", "4" gives "1234".
	 */
	protected void submitIfComplete() {
		String s1 = codeEdit1.getText().toString();
		String s2 = codeEdit2.getText().toString();
		String s3 = codeEdit3.getText().toString();
		String s4 = codeEdit4.getText().toString();

		// All four fields must be non-empty; with one character per field the code is always four
		// characters long.
		if (s1.length() > 0 && s2.length() > 0 && s3.length() > 0 && s4.length() > 0) {
			String confirmationCode = s1 + s2 + s3 + s4;

			// The code is stored only when a profile exists; navigation below goes ahead either
			// way.
			UserProfile pinProfile = ESTApp.instance.auth.getProfile();
			if (pinProfile != null) {
				pinProfile.setConfirmationCode(confirmationCode);
				ESTApp.instance.auth.saveProfile(pinProfile);
			}
			hideKeyboard();

			// Routing order: a country list argument wins; otherwise user status 3 goes to phone
			// entry with no country, 4 looks up a saved country and phone, anything above 4 goes
			// to the email screen, and lower values go to openNextScreen. For example, status 5
			// without a list opens the email screen.
			if (hasCountryList) {
				getHostActivity().showCountrySelect(countryList, TransitionType.Standard);
			} else {
				if (ESTApp.instance.auth.getUserStatus() == 3) {
					getHostActivity().showPhoneFromCountry((Country) null, TransitionType.Next);
				} else if (ESTApp.instance.auth.getUserStatus() == 4) {
					// The lookup answers through a callback: a result opens phone confirmation
					// with that country and phone, and an empty result falls back to
					// openNextScreen.
					ESTApp.instance.auth.loadCountryString(new CountryStringCallback() {
						@Override
						public void onCountryResult(Country country, String phone) {
							getHostActivity().showConfirmPhone(country, phone, TransitionType.Next);
						}

						@Override
						public void onEmpty() {
							openNextScreen();
						}
					});
				} else if (ESTApp.instance.auth.getUserStatus() > 4) {
					getHostActivity().showEmailScreen(0, TransitionType.Next);
				} else {
					openNextScreen();
				}
			}
		}
	}

	/**
	 * When previousScreen is 1 and settings are pending, they are applied before leaving this
	 * screen.
	 */
	private void openNextScreen() {
		if (previousScreen == 1 && ESTApp.instance.settings.pendingSettings != null) {
			ESTApp.instance.applySettings(ESTApp.instance.settings.pendingSettings);
		}

		ArrayList<Organization> organizationsList = ESTApp.instance.auth.getOrganizations();
		// More than one organization opens the organization list; zero or one goes straight to the
		// main screen and asks the side menu to open after a delay of 800.
		if (organizationsList.size() > 1) {
			getHostActivity().showOrganizations(organizationsList, true, true, TransitionType.Next);
		} else {
			getHostActivity().showMainScreen(TransitionType.Next);
			ESTApp.instance.sideMenu.openDelayed(800);
		}
	}

	/**
	 * Callback from the fields and from deleteLastDigit; indexes outside 1 to 4 are ignored.
	 * Emptying a field fires its TextWatcher with empty text, which brings back the asterisk and
	 * left gravity.
	 */
	@Override
	public void clearField(int targetEdit) {
		switch (targetEdit) {
			case 1:
				codeEdit1.getText().clear();
				break;
			case 2:
				codeEdit2.getText().clear();
				break;
			case 3:
				codeEdit3.getText().clear();
				break;
			case 4:
				codeEdit4.getText().clear();
				break;
		}
	}

	/**
	 * Stores the index before focusing, so later key presses target it even if the focus request
	 * fails. For 1 to 4, exactly one divider is highlighted and the other three are reset; any
	 * other index only changes selectedField.
	 */
	@Override
	public void selectField(int targetEdit, boolean intentional) {
		selectedField = targetEdit;

		switch (targetEdit) {
			case 1:
				focusField(codeEdit1, intentional);
				setDividerColor(divider1, 1);
				setDividerColor(divider2, 0);
				setDividerColor(divider3, 0);
				setDividerColor(divider4, 0);
				break;
			case 2:
				focusField(codeEdit2, intentional);
				setDividerColor(divider1, 0);
				setDividerColor(divider2, 1);
				setDividerColor(divider3, 0);
				setDividerColor(divider4, 0);
				break;
			case 3:
				focusField(codeEdit3, intentional);
				setDividerColor(divider1, 0);
				setDividerColor(divider2, 0);
				setDividerColor(divider3, 1);
				setDividerColor(divider4, 0);
				break;
			case 4:
				focusField(codeEdit4, intentional);
				setDividerColor(divider1, 0);
				setDividerColor(divider2, 0);
				setDividerColor(divider3, 0);
				setDividerColor(divider4, 1);
				break;
		}
	}

	/**
	 * Flag 0 is the neutral colour, 1 marks the active field and 2 the error colour; any other
	 * value leaves the background unchanged.
	 */
	private void setDividerColor(View v, int colorFlag) {
		switch (colorFlag) {
			case 0: v.setBackgroundResource(R.color.color_side_menu_stat_panel_divider); break;
			case 1: v.setBackgroundResource(R.color.color_est_orange); break;
			case 2: v.setBackgroundResource(R.color.color_registration_divider_error); break;
		}
	}

	/**
	 * Only acts when the field actually takes focus. With text present, intentional puts the caret
	 * at the start and otherwise at the end; an empty field keeps its selection. Each call from
	 * this class passes true.
	 */
	private void focusField(EditText f, boolean intentional) {
		if (f.requestFocus()) {
			String text = f.getText().toString();

			if (text.length() > 0) {
				f.setSelection(intentional ? 0 : text.length());
			}
		}
	}

	@Override
	public BaseFragment2 createInstance() {
		return new SetPincodeFragment();
	}

	@Override
	public BaseFragment2 createTabInstance() {
		return null;
	}

	@Override
	public void applyOrientation() {
		// Locks the host activity to portrait while this screen applies its orientation.
		getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean isBusy() {
		// Reports busy unconditionally, whatever state the fields are in.
		return true;
	}

	@Override
	public void goBack() {
		if (previousScreen == 3) {
			getHostActivity().showSettingsTab(3, TransitionType.Standard);
		} else if (hasCountryList) {
			getHostActivity().showCountrySelect(countryList, TransitionType.Standard);
		} else {
			openNextScreen();
		}
		hideKeyboard();
	}
}
