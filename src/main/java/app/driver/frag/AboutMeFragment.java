/*
 * Edits the signed-in person's profile (first, family and middle names, gender, birth date) and
 * lets them pick, add or delete a saved payment card, then saves through the auth service and
 * moves to the next screen. onCreateView binds the views and wires the listeners, then calls
 * loadProfile, which fills the form from the profile and, when the screen is returning, from a
 * SharedPreferences draft; the starting values are kept in originalState in between. Each edit
 * runs hasUnsavedChanges, which compares the form with that snapshot to show or hide the save
 * button. Saving goes validateForm, then saveProfile, commitCards and finishEditing, which clears
 * the draft and picks the next screen. Leaving for another screen first calls saveDraft so the
 * edits survive the round trip.
 */
package app.driver.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.CreditCard;
import est.auth.Responses.PersonInfoUpdate;
import est.auth.callbacks.ActionErrorCallback;
import est.auth.callbacks.CreditCardCallback;
import est.auth.callbacks.DoubleErrorActionCallback;
import est.auth.callbacks.ErrorActionCallback;
import est.auth.callbacks.ErrorCallback;
import est.auth.callbacks.ResultCallback;
import est.auth.callbacks.StringResultCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.EnchantedViewPager;
import est.driver.items.Language;
import est.driver.items.LanguageAdapter;
import est.driver.items.SocialNetwork;
import est.driver.items.SocialNetworkAdapter;
import est.driver.utils.ImageLoader;
import est.gui.keyboard.KeyboardListener;
import est.gui.controls.AnimatedHintLayout;
import est.gui.controls.CirclePointer;
import est.gui.controls.LetterSpacingTextView;
import est.gui.controls.PreImeEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The view fields below are bound once in onCreateView. The flags, the calendar and the card list
 * hold the editing state that the many anonymous listeners share, so these listeners read and
 * write the same fields instead of passing values around.
 */
public class AboutMeFragment extends BaseFragment2 {

    /**
     * Holds the form values as they stood in the middle of loadProfile. hasUnsavedChanges compares
     * the live form against it. The name fields come straight from the profile, so null stands for
     * an absent value, and hasUnsavedChanges treats that as equal to an empty input.
     */
    private class FormSnapshot {
        public String firstName = null, familyName = null, fatherName = null;
        public Gender gender;
        public Date birthDate;
        public Long cardId;
    }
    /**
     * Created once by snapshotForm during loadProfile. hasUnsavedChanges dereferences it, so it
     * must exist before any listener that runs that check can fire.
     */
    private FormSnapshot originalState;

    public static final List<Language> languages = Language.ALL;
    /**
     * The profile read from the auth service in loadProfile. saveProfile copies its language id
     * and picture tag into the outgoing update, and compares the update against it to decide
     * whether a request is needed at all.
     */
    private PersonInfoUpdate profile;
    private EnchantedViewPager viewPager;
    private CardPagerAdapter cardAdapter;
    /**
     * Holds the cards from the arguments plus a trailing placeholder with id -10 and number
     * "AddCardButton". The pager shows the list in this order, so the last index is the add-card
     * page and real cards sit at indices 0 to size-2. The delete and commit logic depends on that
     * layout.
     */
    private ArrayList<CreditCard> creditCards;

    ScrollView scrollView;
    FrameLayout actionBarFrame2;
    FrameLayout saveButtonFrame;
    TextView titleText;
    LinearLayout rootLayout;
    ImageView avatar;

    AnimatedHintLayout familyLayout;
    AnimatedHintLayout nameLayout;
    AnimatedHintLayout fatherNameLayout;
    PreImeEditText familyInput;
    PreImeEditText nameInput;
    PreImeEditText fatherNameInput;
    TextView birthDateEmptyText;
    TextView birthPlaceEmptyText;
    TextView birthDateText;
    TextView birthPlaceText;
    FrameLayout birthDateFrame;
    FrameLayout birthPlaceFrame;
    ImageView maleTick;
    ImageView femaleTick;
    TextView maleText;
    TextView femaleText;
    FrameLayout maleFrame;
    FrameLayout femaleFrame;
    TextView emailText;
    TextView phoneText;
    ImageView emailTick;
    LinearLayout emailButtons;
    FrameLayout emailFrame;
    LinearLayout addEmailLayout;
    LinearLayout deleteEmailLayout;
    TextView addEmailText;
    TextView deleteEmailText;
    GridView languagesGrid;
    GridView socialNetworksGrid;
    TextView addCardText;
    TextView addCardTip1Text;
    TextView addCardTip2Text;
    TextView bankNameText;
    TextView ownerNameText;
    TextView expirationText;
    TextView expirationTitleText;
    LetterSpacingTextView cardNumberText;
    ImageView cardLogo;
    CirclePointer cardPointer;
    CirclePointer phoneNumberPointer;
    CirclePointer phoneMailPointer;
    CirclePointer confirmMailPointer;

    FrameLayout creditCardFrame;
    LinearLayout creditCardEmptyLayout;
    LinearLayout creditCardFilledLayout;
    FrameLayout topMarginsFrame;
    LinearLayout topPartLayout;

    FrameLayout deleteButtonFrame;
    FrameLayout cardFrame;

    /**
     * Holds the chosen birth date. loadProfile creates it with the current time and clears it to
     * midnight of the stored date when one parses. Whether a date was actually chosen is tracked
     * by hasBirthDate, not by this field.
     */
    Calendar calendar;

    /**
     * True while the add and delete e-mail buttons are showing. It is toggled by taps on the
     * e-mail row and reset after the address is unlinked.
     */
    boolean emailExpanded = false;
    /**
     * Read from the "wentFromCabinet" argument. It hides the card section and stops updatePointers
     * from showing anything. It also selects the e-mail screen mode and the exit path in
     * finishEditing.
     */
    private boolean cameFromCabinet = false;
    private boolean wasPaused = false;

    /**
     * Set when a date comes from the profile, the draft or the picker. validateForm, saveDraft,
     * saveProfile and updatePointers all check it before treating calendar as a real birth date.
     */
    private boolean hasBirthDate = false;
    /**
     * Receives the picker result. After storing the date, it swaps the placeholder text for the
     * formatted date and checks again for unsaved changes, because a new date makes calendar
     * differ from the snapshot.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // store the data in the calendar
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            hasBirthDate = true;

            // update the text view
            birthDateText.setVisibility(View.VISIBLE);
            birthDateEmptyText.setVisibility(View.INVISIBLE);
            updateBirthDateText();
            setSaveButtonVisible(hasUnsavedChanges());
        }
    };

    /***********************************************************************
     * Gender selection logic
     */
    private Gender gender = Gender.None;

    /**
     * A three-state choice. None is the starting value and also what a second tap on the selected
     * option returns to. saveDraft and saveProfile map Male to "M", Female to "F" and None to an
     * empty string.
     */
    enum Gender {
        None,
        Male,
        Female,
    }

    /**
     * Id of the card flagged active in the incoming list, or null if none is. commitCards only
     * sends a request when the card on screen has a different id.
     */
    private Long activeCardId = null;


    /**
     * Stops animateCardPanel from starting a second transition while one is still running. Both
     * animation listeners clear it when their animation ends.
     */
    private boolean animating = false;
    /**
     * Set by animateCardPanel to the opposite of its argument. It becomes true after the pager
     * collapses onto a tapped card and false when the pager opens. commitCards skips its server
     * request while it is false.
     */
    private boolean cardsChanged = false;

    /**
     * Attached to the collapse animation that brings the single card panel back. It only releases
     * the animating guard.
     */
    Animation.AnimationListener showCardListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
        }
    };

    /**
     * Attached to the expand animation that reveals the pager. When it ends, the panel is hidden,
     * and the delete button comes back if the pager rests on a real card rather than the trailing
     * add-card page.
     */
    Animation.AnimationListener hideCardListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
            // Posted so the change runs after this callback returns. clearAnimation drops the
            // fill-after scale before the frame is made invisible, so the frame does not stay
            // drawn at its end transform.
            creditCardFrame.post(new Runnable() {

                  @Override
                  public void run() {
                      creditCardFrame.clearAnimation();
                      creditCardFrame.setVisibility(View.INVISIBLE);
                      creditCardFrame.postInvalidate();
                      // Indices below size-1 are real cards. The last one is the placeholder,
                      // which has no delete action.
                      if (viewPager.getCurrentItem() < creditCards.size() - 1) {
                          deleteButtonFrame.setVisibility(View.VISIBLE);
                      }
                  }
              });

        }
    };


    /**
     * Builds the screen in a fixed order: read the arguments and append the placeholder card, bind
     * the views and fonts, wire the listeners, then run loadProfile, set the adapters and show the
     * first card. loadProfile runs before the pager adapter is set, so its snapshot reads
     * getCurrentItem() as 0, which is the first entry of creditCards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_drivercard_about_me_edit, container, false);

        Bundle args = getArguments();
        if (args != null){
            this.cameFromCabinet = args.getBoolean("wentFromCabinet", false);
            creditCards = args.getParcelableArrayList("creditCards");
            if (creditCards == null){
                creditCards = new ArrayList<>();
            }
            // Appends the add-card placeholder. showCreditCard checks its id of -10 and
            // hasUnsavedChanges checks its number "AddCardButton", so both values must stay in
            // step with those methods.
            creditCards.add(new CreditCard(-10l, "AddCardButton", null, false));
            // The loop keeps overwriting activeCardId, so if several cards are flagged active, the
            // last one in the list wins.
            for (CreditCard cc : creditCards){
                if (cc.isActive()){
                    activeCardId = cc.getId();
                }
            }
        }

        rootLayout = (LinearLayout)root.findViewById(R.id.root);
        scrollView = (ScrollView)root.findViewById(R.id.scrollView);
        titleText = (TextView)root.findViewById(R.id.actionBarTitle);
        actionBarFrame2 = (FrameLayout)root.findViewById(R.id.actionBarFrame);
        saveButtonFrame = (FrameLayout)root.findViewById(R.id.actionbarSaveButton);
        avatar = (ImageView)root.findViewById(R.id.ivAvatar);
        familyLayout = (AnimatedHintLayout)root.findViewById(R.id.frameFamily);
        nameLayout = (AnimatedHintLayout)root.findViewById(R.id.frameName);
        fatherNameLayout = (AnimatedHintLayout)root.findViewById(R.id.frameFatherName);
        familyInput = (PreImeEditText)root.findViewById(R.id.etFamily);
        nameInput = (PreImeEditText)root.findViewById(R.id.etName);
        fatherNameInput = (PreImeEditText)root.findViewById(R.id.etFatherName);
        birthDateEmptyText = (TextView)root.findViewById(R.id.tvBirthDateEmpty);
        birthPlaceEmptyText = (TextView)root.findViewById(R.id.tvBirthPlaceEmpty);
        birthDateText = (TextView)root.findViewById(R.id.tvBirthDate);
        birthPlaceText = (TextView)root.findViewById(R.id.tvBirthPlace);
        birthDateFrame = (FrameLayout)root.findViewById(R.id.frameBirthDate);
        birthPlaceFrame = (FrameLayout)root.findViewById(R.id.frameBirthPlace);

        deleteButtonFrame = (FrameLayout)root.findViewById(R.id.flDeleteButton);

        cardFrame = (FrameLayout)root.findViewById(R.id.frameCard);
        maleTick = (ImageView)root.findViewById(R.id.ivMaleTick);
        femaleTick = (ImageView)root.findViewById(R.id.ivFemaleTick);
        maleText = (TextView)root.findViewById(R.id.tvMale);
        femaleText = (TextView)root.findViewById(R.id.tvFemale);
        maleFrame = (FrameLayout)root.findViewById(R.id.frameMale);
        femaleFrame = (FrameLayout)root.findViewById(R.id.frameFemale);
        emailText = (TextView)root.findViewById(R.id.tvEMail);
        phoneText = (TextView)root.findViewById(R.id.tvPhone);
        emailTick = (ImageView)root.findViewById(R.id.ivEmailTick);
        emailButtons = (LinearLayout)root.findViewById(R.id.llEmailButtons);
        emailFrame = (FrameLayout)root.findViewById(R.id.flEmailFrame);
        addEmailLayout = (LinearLayout)root.findViewById(R.id.llAddEmail);
        deleteEmailLayout = (LinearLayout)root.findViewById(R.id.llDeleteEmail);
        addEmailText = (TextView)root.findViewById(R.id.tvAddEmail);
        deleteEmailText = (TextView)root.findViewById(R.id.tvDeleteEmail);
        languagesGrid = (GridView)root.findViewById(R.id.gvLanguages);
        socialNetworksGrid = (GridView)root.findViewById(R.id.gvSocialNetworks);
        addCardText = (TextView)root.findViewById(R.id.tvAddCard);
        addCardTip1Text = (TextView)root.findViewById(R.id.tvAddCardTip1);
        addCardTip2Text = (TextView)root.findViewById(R.id.tvAddCardTip2);
        bankNameText = (TextView)root.findViewById(R.id.tvBankName);
        ownerNameText = (TextView)root.findViewById(R.id.tvOwnerName);
        expirationText = (TextView)root.findViewById(R.id.tvExpirationTime);
        expirationTitleText = (TextView)root.findViewById(R.id.tvExpirationTimeTitle);
        cardNumberText = (LetterSpacingTextView)root.findViewById(R.id.lstvCardNumber);
        cardLogo = (ImageView)root.findViewById(R.id.ivCardLogo);
        cardPointer = (CirclePointer)root.findViewById(R.id.circlePointerCard);
        creditCardFrame = (FrameLayout)root.findViewById(R.id.flCreditCard);
        creditCardEmptyLayout = (LinearLayout)root.findViewById(R.id.llCreditCard_empty);
        creditCardFilledLayout = (LinearLayout)root.findViewById(R.id.llCreditCard_filled);
        topMarginsFrame = (FrameLayout)root.findViewById(R.id.topMarginsFrame);
        topPartLayout = (LinearLayout)root.findViewById(R.id.topPartLayout);
        viewPager = (EnchantedViewPager)root.findViewById(R.id.viewPager);
        phoneNumberPointer = (CirclePointer)root.findViewById(R.id.circlePointerPhoneNumber);
        phoneMailPointer = (CirclePointer)root.findViewById(R.id.circlePointerPhoneMail);
        confirmMailPointer = (CirclePointer)root.findViewById(R.id.circlePointerConfirmMail);

        scrollView.setVerticalScrollBarEnabled(false);

        /***********************************************************************
         * Fonts
         */
        Typeface typefaceRegular = this.getHostActivity().getMediaHelper().getTypeface(TypefaceProvider
                .FontFamily.PFSquareSansProRegular);
        // Only the regular and light faces are used below. The light face goes to the title,
        // inputs and most labels; the regular face goes to the action texts, tips and card
        // details.
        Typeface typefaceRef = this.getHostActivity().getMediaHelper().getTypeface(TypefaceProvider
                .FontFamily.PFSquareSansProLight);
        this.getHostActivity().getMediaHelper().getTypeface(TypefaceProvider
                .FontFamily.PFSquareSansProItalic);
        this.getHostActivity().getMediaHelper().getTypeface(TypefaceProvider
                .FontFamily.Wingdings2);

        titleText.setTypeface(typefaceRef);
        familyInput.setTypeface(typefaceRef);
        nameInput.setTypeface(typefaceRef);
        fatherNameInput.setTypeface(typefaceRef);
        birthDateEmptyText.setTypeface(typefaceRef);
        birthPlaceEmptyText.setTypeface(typefaceRef);
        birthDateText.setTypeface(typefaceRef);
        birthPlaceText.setTypeface(typefaceRef);
        maleText.setTypeface(typefaceRef);
        femaleText.setTypeface(typefaceRef);
        emailText.setTypeface(typefaceRef);
        phoneText.setTypeface(typefaceRef);
        addEmailText.setTypeface(typefaceRegular);
        deleteEmailText.setTypeface(typefaceRegular);
        addCardText.setTypeface(typefaceRegular);
        addCardTip1Text.setTypeface(typefaceRegular);
        addCardTip2Text.setTypeface(typefaceRegular);
        bankNameText.setTypeface(typefaceRef);
        ownerNameText.setTypeface(typefaceRegular);
        expirationText.setTypeface(typefaceRegular);
        expirationTitleText.setTypeface(typefaceRegular);
        cardNumberText.setTypeface(typefaceRegular);


        /***********************************************************************
         * Pointers
         */
        this.cardPointer.setActivity(this.getHostActivity());
        // The card pointer shows only while the app-wide hints object reports the card hint as
        // pending. A tap on the card panel marks that hint as shown.
        if (ESTApp.instance.hints.isCardHintPending()) {
            cardPointer.show();
        }
        // The other three pointers only receive the activity here. updatePointers decides which
        // one, if any, is visible.
        phoneNumberPointer.setActivity(this.getHostActivity());
        phoneMailPointer.setActivity(this.getHostActivity());
        confirmMailPointer.setActivity(this.getHostActivity());

        /** ------------------------------------------------------------
         * STEP. Gender selection callbacks
         */
        this.maleFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected option clears the choice, and tapping the other option
                // switches to it. In both cases the save button is checked again against the
                // snapshot. The female handler below mirrors this.
                if (gender != Gender.Male){
                    setGender(Gender.Male);
                }
                else {
                    setGender(Gender.None);
                }
                setSaveButtonVisible(hasUnsavedChanges());
            }
        });

        this.femaleFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gender != Gender.Female){
                    setGender(Gender.Female);
                }
                else {
                    setGender(Gender.None);
                }
                setSaveButtonVisible(hasUnsavedChanges());
            }
        });

        // A tap on the hint layout or on the field itself goes to focusAndSelect for that field,
        // and gaining focus attaches the keyboard handler to it. The name and middle-name fields
        // below repeat the same pattern with their own views.
        View.OnClickListener entryFamilyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndSelect((EditText) familyInput);
            }
        };
        familyLayout.setOnClickListener(entryFamilyListener);
        familyInput.setOnClickListener(entryFamilyListener);
        familyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    attachKeyboardHandler(familyInput);
                }
            }
        });

        View.OnClickListener entryNameListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndSelect((EditText) nameInput);
            }
        };
        nameLayout.setOnClickListener(entryNameListener);
        nameInput.setOnClickListener(entryNameListener);
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    attachKeyboardHandler(nameInput);
                }
            }
        });

        View.OnClickListener entryMiddleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndSelect((EditText) fatherNameInput);
            }
        };
        fatherNameLayout.setOnClickListener(entryMiddleListener);
        fatherNameInput.setOnClickListener(entryMiddleListener);
        fatherNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    attachKeyboardHandler(fatherNameInput);
                }
            }
        });


        // Only the middle-name field handles the keyboard action key, and it is the last of the
        // three. Search, done, or a hardware Enter key-down closes the keyboard and consumes the
        // event. Any other action returns false so the default handling still runs.
        fatherNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is null for plain soft-keyboard actions, so it is null-checked before
                // its action and key code are read.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });


        // Registers with the app-wide keyboard manager. Only the closed event is handled: it drops
        // focus from whichever field held it, so no input stays focused once the keyboard is gone.
        ESTApp.instance.keyboardManager.addListener(new KeyboardListener() {

            @Override
            public void onOpening() {
            }

            @Override
            public void onOpened(int keyboardHeight) {
            }

            @Override
            public void onClosing() {
            }

            @Override
            public void onResized(int keyboardHeight) {
            }

            @Override
            public void onClosed() {
                clearCurrentFocus();
            }

        });

        /** ------------------------------------------------------------
         * STEP. Birthdate selection callbacks
         */
        birthDateFrame.setOnClickListener(new View.OnClickListener(){

              // The keyboard is closed before the picker dialog opens, so both are never up at
              // once.
              @Override
              public void onClick(View v) {
                  hideKeyboard();
                  showBirthDatePicker(v);
              }

          }
        );
        birthPlaceFrame.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }
        );

        /** ------------------------------------------------------------
         * STEP. E-mail interaction callbacks
         */
        emailFrame.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // Expanding shows the add and delete buttons and
                                              // hides all three status pointers while they are
                                              // open. Collapsing hides the buttons and lets
                                              // updatePointers choose a pointer again from the
                                              // current status.
                                              if (emailExpanded){
                                                  emailExpanded = false;
                                                  emailButtons.setVisibility(View.INVISIBLE);
                                                  updatePointers();
                                              }
                                              else {
                                                  emailExpanded = true;
                                                  emailButtons.setVisibility(View.VISIBLE);
                                                  resetPointers();
                                              }
                                          }
                                      }
        );


        /**
         * Inner touch event handlers
         */

        saveButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing changed, a tap only closes the keyboard. Otherwise validateForm
                // either shows a toast for the first missing field or starts saveProfile.
                hideKeyboard();
                if (hasUnsavedChanges()){
                    validateForm();
                }
            }
        });


        // Handles taps on the single-card panel by hand instead of through a click listener. It
        // keeps the pressed look while the finger stays inside the view bounds, and treats a
        // release within 200 pixels of the down point on each axis as a tap. Returning true
        // consumes every event, so no other touch handling reaches the panel.
        creditCardFrame.setOnTouchListener(new View.OnTouchListener() {

            // Movement tolerance in pixels per axis. A release 150 px right and 50 px down still
            // counts as a tap; one 250 px right does not.
            private int slop = 200;
            private float downX = 0;
            private float downY = 0;

            private Rect bounds;
            // Each axis is tested on its own, so the tap region is a square 2*slop wide around the
            // down point, not a circle.
            private boolean isTap(float x1, float x2, float y1, float y2) {
                float dX = Math.abs(x1 - x2);
                float dY = Math.abs(y1 - y2);
                if (dX > slop || dY > slop) {
                    return false;
                }

                return true;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Bounds are taken in parent coordinates at touch-down. MOVE and CANCEL
                        // convert their positions the same way, by adding the view's left and top,
                        // before testing against them.
                        bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        downX = event.getX();
                        downY = event.getY();
                        creditCardFrame.setPressed(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancel only clears the pressed state if its last position lies outside
                        // the bounds recorded at touch-down.
                        int x3 = v.getLeft() + (int)event.getX();
                        int y3 = v.getTop() + (int)event.getY();

                        if (!bounds.contains(x3, y3)) {
                            creditCardFrame.setPressed(false);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x2 = v.getLeft() + (int)event.getX();
                        int y2 = v.getTop() + (int)event.getY();

                        if (!bounds.contains(x2, y2)) {
                            creditCardFrame.setPressed(false);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // The tap test compares view-local coordinates from down and up directly,
                        // so it does not use the stored bounds.
                        float upX = event.getX();
                        float upY = event.getY();
                        creditCardFrame.setPressed(false);

                        if (isTap(downX, upX, downY, upY)){
                            // A tap marks the card hint as shown and dismisses the overlay and
                            // card pointer before acting on the card.
                            ESTApp.instance.hints.onCardHintShown();
                            if (ESTApp.instance != null && ESTApp.instance.pointerOverlay != null){
                                ESTApp.instance.pointerOverlay.dismiss();
                            }
                            cardPointer.hide();
                            // A size of 1 means only the placeholder exists. In that case the tap
                            // asks the auth service for an add-card URL, saves the draft and opens
                            // the web screen. When real cards exist, the tap expands the pager
                            // instead.
                            if (creditCards.size() == 1){
                                ESTApp.instance.auth.requestString(new
                                                                             StringResultCallback() {
                                    @Override
                                    public void onSuccess(String url) {
                                        // The draft is written only after the URL arrives, just
                                        // before navigating away, so loadProfile can restore the
                                        // form when the screen comes back.
                                        saveDraft();
                                        getHostActivity().showCardWeb(url,
                                                1, TransitionType.Next);
                                    }

                                    @Override
                                    public void onError(APIError error) {
                                        showInfo(
                                                "Ошибка добавления карты" + error.describeStatus());
                                    }

                                });
                            }
                            else {
                                animateCardPanel(true);
                            }
                        }
                        break;
                }
                return true;
            }

        });


        /** ------------------------------------------------------------
         * STEP. View interaction callbacks
         */

        rootLayout.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              hideKeyboard();
                                          }
                                      }
        );

        /** ------------------------------------------------------------
         * STEP. Data population
         */
        loadProfile();
        // Tapping any language cell opens the language screen; the tapped position is not used.
        LanguageAdapter languagesAdapter = new LanguageAdapter(this.getHostActivity(), languages, typefaceRef);
        languagesGrid.setAdapter(languagesAdapter);

        languagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, View
                                                         v,
                                                                         int position, long
                                                                                 id) {
                                                     getHostActivity().showLanguageSelect(TransitionType.Standard);
                                                 }
                                             }
        );


        // The network list is built here with every entry inactive. Taps on the grid toggle an
        // entry, or reset all of them when the adapter reports the tapped cell as its reset item.
        List<SocialNetwork> socialNetworks = new ArrayList<SocialNetwork>();
        socialNetworks.add(new SocialNetwork("EST", R.drawable.sn_drivercard_est,
                R.drawable.sn_drivercard_est_active, false));
        socialNetworks.add(new SocialNetwork("Google", R.drawable.sn_drivercard_google,
                R.drawable.sn_drivercard_google_active, false));
        socialNetworks.add(new SocialNetwork("Facebook", R.drawable.sn_drivercard_facebook,
                R.drawable.sn_drivercard_facebook_active, false));
        socialNetworks.add(new SocialNetwork("VK", R.drawable.sn_drivercard_vk,
                R.drawable.sn_drivercard_vk_active, false));
        socialNetworks.add(new SocialNetwork("OK", R.drawable.sn_drivercard_ok,
                R.drawable.sn_drivercard_ok_active, false));
        socialNetworks.add(new SocialNetwork("MySpace", R.drawable.sn_drivercard_myspace,
                R.drawable.sn_drivercard_myspace_active, false));
        socialNetworks.add(new SocialNetwork("Twitter", R.drawable.sn_drivercard_twitter,
                R.drawable.sn_drivercard_twitter_active, false));
        socialNetworks.add(new SocialNetwork("Mir", R.drawable.sn_drivercard_mir,
                R.drawable.sn_drivercard_mir_active, false));
        socialNetworks.add(new SocialNetwork("Yandex", R.drawable.sn_drivercard_yandex,
                R.drawable.sn_drivercard_yandex_active, false));
        socialNetworks.add(new SocialNetwork("Tumblr", R.drawable.sn_drivercard_tumblr,
                R.drawable.sn_drivercard_tumblr_active, false));
        socialNetworks.add(new SocialNetwork("LiveJournal", R.drawable.sn_drivercard_livejournal,
                R.drawable.sn_drivercard_livejournal_active, false));

        final SocialNetworkAdapter socialNetworksAdapter = new SocialNetworkAdapter(this.getHostActivity(), socialNetworks);
        socialNetworksGrid.setAdapter(socialNetworksAdapter);
        socialNetworksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, View
                                                         v,
                                                                         int position, long
                                                                                 id) {
                                                     SocialNetwork network = (SocialNetwork) socialNetworksAdapter.getItem(position);
                                                     // Toggling flips the entry's active flag in place.
                                                     // In both branches notifyDataSetChanged then redraws
                                                     // the grid.
                                                     if (!socialNetworksAdapter.isResetItem(position)) {
                                                         network.setActive(!network.isActive());
                                                     }
                                                     else {
                                                         socialNetworksAdapter.resetItems();
                                                     }

                                                     socialNetworksAdapter.notifyDataSetChanged();
                                                 }
                                             }
        );

        // Every scroll callback checks again for unsaved changes, because the card on the current
        // page is part of that check. The delete button shows only while the pager is idle on a
        // real card, and is hidden during any drag or settle.
        cardAdapter = new CardPagerAdapter(this.getHostActivity(), creditCards, typefaceRef, typefaceRegular);
        viewPager.setAdapter(cardAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {
                setSaveButtonVisible(hasUnsavedChanges());

            }

            @Override
            public void onPageSelected(int position) {
                setSaveButtonVisible(hasUnsavedChanges());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle scroll state.
                if (state == 0){
                    if (viewPager.getCurrentItem() < creditCards.size() - 1){
                        deleteButtonFrame.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    deleteButtonFrame.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Tapping the tick saves the draft and then makes the request. On success it opens the
        // letter-sent screen; on failure it shows an error message and stays on this screen.
        emailTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDraft();
                ESTApp.instance.auth.requestResult(new
                                                             ResultCallback() {
                    @Override
                    public void onSuccess() {

                        getHostActivity().showLetterSent(null, null
                                , TransitionType.Next, 8);

                    }

                    @Override
                    public void onError(APIError error) {
                        showErrorMessage("Не удалось отправить письмо", error);
                    }
                });
            }
        });

        // The index check keeps the placeholder page from ever reaching confirmDeleteCard.
        deleteButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() < creditCards.size() - 1){
                    CreditCard cc = creditCards.get(viewPager.getCurrentItem());
                    confirmDeleteCard(cc);
                }
            }
        });
        // Saves the draft so loadProfile can restore the edits when this screen is shown again
        // with isReturning. Mode 2 is passed when cameFromCabinet is set, and 1 otherwise.
        addEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDraft();
                int mode = cameFromCabinet ? 2 : 1;
                getHostActivity().showEmailScreen(mode, TransitionType.Next);
            }
        });
        // With no e-mail on record, the tap does nothing. After a successful unlink, the buttons
        // collapse and the e-mail row and pointers are refreshed from the auth service.
        deleteEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = ESTApp.instance.auth.getEmail();
                if (email != null){
                    ESTApp.instance.auth.runActionError(email, new
                            ActionErrorCallback() {
                                @Override
                                public void onSuccess() {
                                    emailButtons.setVisibility(View.INVISIBLE);
                                    emailExpanded = false;
                                    updateEmailUi();
                                    updatePointers();
                                }

                                @Override
                                public void onError(APIError error) {
                                    showErrorMessage("Не удалось отвязать почту", error);
                                }
                            });
                }
            }
        });

        // Index 0 is the first real card when any exist. Otherwise it is the placeholder, which
        // makes the panel show its empty layout.
        showCreditCard(creditCards.get(0));


        // Saves the draft before leaving for the card-link screen. It passes on the cabinet flag
        // and the isReturning argument it received.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                saveDraft();
                getHostActivity().showCardLink(cameFromCabinet, isReturning(), TransitionType
                        .NoAnimation);
            }
        });

        loadAvatar();
        // Sets the starting state of the save button. A restored draft that differs from the
        // profile makes the button start out visible.
        setSaveButtonVisible(hasUnsavedChanges());
        return root;
    }


    /***********************************************************************
     * Lifecycle management
     */

    @Override
    public void onResume() {
        // Recomputes the status pointers each time the screen comes back into view, reading the
        // current user status and form state.
        super.onResume();
        updatePointers();
    }

    @Override
    public void onStop() {
        // Stops all four pointers when the fragment leaves the screen.
        super.onStop();

        cardPointer.stop();
        phoneNumberPointer.stop();
        phoneMailPointer.stop();
        confirmMailPointer.stop();
    }

    /** ------------------------------------------------------------
     * Discard changes popup
     */

    private void showDiscardDialog(){
        // Offers three choices when leaving with edits. The positive button validates and saves,
        // and clears the draft only if validation passed; a failed check leaves the user on the
        // form with a toast. The negative button drops the draft and leaves through
        // commitCards(true), which skips any card request. The neutral button only closes the
        // dialog.
        new AlertDialog.Builder(getHostActivity())
                .setMessage("Сохранить изменения?")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // validateForm returning true means saveProfile has already been started;
                        // the navigation happens in its callbacks or in commitCards.
                        if (validateForm()){
                            clearDraft();
                        }
                    }
                })
                .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearDraft();
                        commitCards(true);
                    }
                })
                .setNeutralButton("Остаться", null)
                .create()
                .show();
    }

    private void updatePointers(){
        // Shows at most one of the three status pointers. It does so only once the first name,
        // family name, gender and birth date are set, the view exists and the screen was not
        // opened from the cabinet; otherwise it returns without touching any pointer.
        boolean basicFilled = !(nameInput.getText().toString().equals("")) &&
                !(familyInput.getText().toString().equals("")) &&
                gender != Gender.None &&
                hasBirthDate;
        int level = ESTApp.instance.auth.getUserStatus();
        if (this.getView() == null || this.cameFromCabinet || !basicFilled) return;
        // A status of 4 or below shows the phone-number pointer, 5 the phone-mail pointer, 6 the
        // confirm-mail pointer, and 7 hides all three. Any other value leaves them as they were.
        if (level <= 4){
            this.phoneNumberPointer.show();
            this.phoneMailPointer.hide();
            this.confirmMailPointer.hide();
        }
        else if (level == 5){
            this.phoneNumberPointer.hide();
            this.phoneMailPointer.show();
            this.confirmMailPointer.hide();
        }
        else if (level == 6){
            this.phoneNumberPointer.hide();
            this.phoneMailPointer.hide();
            this.confirmMailPointer.show();
        }
        else if (level == 7) {
            resetPointers();
        }
    }

    private void resetPointers(){
        this.phoneNumberPointer.hide();
        this.phoneMailPointer.hide();
        this.confirmMailPointer.hide();
    }

    /** ------------------------------------------------------------
     * Profile methods
     */

    private void loadAvatar(){
        // The empty-avatar background is set only when the profile has no avatar URL. It stays as
        // the view's background under whatever the loader draws.
        if (ESTApp.instance.auth.getPersonInfo().getAvatarUrl() == null){
            avatar.setBackgroundResource(R.drawable.about_me_avatar_empty);
        }
        // The image loader is asked for the avatar only at user status 3 or above.
        if (ESTApp.instance.auth.getUserStatus() >= 3){
            ESTApp.instance.getImageLoader()
                    .loadAvatar(avatar, null, new ImageLoader.AvatarLoadCallback() {
                @Override
                public void onLoaded() {
                    System.out.println("fsdfdsf");
                }

                @Override
                public void onFailed() {
                    System.out.println("fsdfdsf");
                }
            });
        }
    }


    /**
     * Asks for confirmation, then deletes the card through the auth service while a loader shows.
     * On failure the loader goes away and an error message is shown, leaving the list unchanged.
     * The negative button does nothing beyond closing the dialog.
     */
    private void confirmDeleteCard(final CreditCard cc){
        hideKeyboard();

        final DialogInterface.OnClickListener dialogClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The loader stays up until one of the two callbacks hides it.
                                showLoader();
                                ESTApp.instance.auth.fetchError(cc.getId().longValue()
                                        , new ErrorCallback() {
                                    @Override
                                    public void onSuccess() {
                                        System.out.println("fsdfsdf");
                                        hideLoader();
                                        creditCards.remove(cc);
                                        // The adapter holds the same list object as creditCards,
                                        // so by this point the card is already gone; this call
                                        // mainly tells the pager the data changed.
                                        cardAdapter.removeCard(cc);
                                        // Setting the same adapter again makes the pager drop and
                                        // rebuild every page. That way the pages after the removed
                                        // card get new click handlers that capture their new
                                        // positions.
                                        viewPager.setAdapter(cardAdapter);
                                        CreditCard next_cc = creditCards.get(0);
                                        showCreditCard(next_cc);
                                        // A single remaining entry means only the placeholder is
                                        // left, so the pager collapses back to the single panel.
                                        if (creditCards.size() == 1){
                                            animateCardPanel(false);
                                        }
                                    }

                                    @Override
                                    public void onError(APIError error) {
                                        hideLoader();
                                        showErrorMessage("Не удалось удалить карту", error);
                                    }
                                });
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                System.out.println("fsdfsdf");
                                break;
                        }
                    }
                };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Вы точно хотите удалить карту из своего аккаунта?").setPositiveButton
                ("Да",
                dialogClickListener).setNegativeButton("Нет", dialogClickListener).show();
    }

    /**
     * Renders one card on the single-card panel. The placeholder id shows the empty layout. Any
     * other card shows the filled layout with its number grouped in fours and its expiry as
     * month/two-digit year. A null card leaves the panel as it was.
     */
    private void showCreditCard(CreditCard cc){
        if (cc == null){
            return;
        }
        // getId() returns a Long, and comparing it with the long literal unboxes it, so this is a
        // check by value.
        if (cc.getId() != -10l) {
            creditCardEmptyLayout.setVisibility(View.INVISIBLE);
            creditCardFilledLayout.setVisibility(View.VISIBLE);
            String cardNumber = cc.getNumber();
            String cardNumberText = cardNumber;
            // Numbers of 16 or more digits are split into four groups of four, and any tail past
            // 16 becomes a fifth group: "12345678901234567890" becomes "1234 5678 9012 3456 7890".
            // Shorter numbers are shown unchanged.
            if (cardNumber.length() >= 16){
                cardNumberText = cardNumber.substring(0, 4) +
                        " " + cardNumber.substring(4, 8) +
                        " " + cardNumber.substring(8, 12) +
                        " " + cardNumber.substring(12, 16);
            }
            if (cardNumber.length() > 16){
                cardNumberText += " " + cardNumber.substring(16, cardNumber.length());
            }

            // An expiry that is missing or does not parse gives an empty string, which leaves the
            // expiry text blank.
            String timeStr = formatExpiry(cc.getExpirationDate());

            this.cardNumberText.setLetterSpacing(9);
            this.cardNumberText.setText(cardNumberText);
            this.expirationText.setText(timeStr);
        }
        else {
            creditCardEmptyLayout.setVisibility(View.VISIBLE);
            creditCardFilledLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns a yyyy-MM-dd expiry string into month/year text with a two-digit year and no leading
     * zero on the month. Null input, or input that does not parse, yields an empty string after
     * the parse error is printed.
     */
    private String formatExpiry(String exp_time){
        String timeStr = "";
        if (exp_time != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date dt = dateFormat.parse(exp_time);
                // getYear() counts from 1900, so adding 1900 restores the full year; getMonth() is
                // zero-based, hence the +1 below.
                String year = "" + (dt.getYear() + 1900);
                // A year that does not print as exactly four digits is kept whole instead of being
                // cut to two.
                if (year.length() == 4){
                    year = year.substring(2, 4);
                }
                timeStr = (dt.getMonth() + 1) + "/" + year;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return timeStr;
    }

    /**
     * Switches between the single-card panel and the card pager. With full set, it scales the
     * panel up to the pager's height ratio while fading the pager in, then hides the panel.
     * Otherwise it shows the panel, scales it back from that ratio to normal size and fades the
     * pager out. Each run takes 500 ms and keeps its end state through fillAfter.
     */
    private void animateCardPanel(boolean full){
        // The flag is set before the guard, so it follows the latest request even when this call's
        // animation is skipped.
        cardsChanged = !full;
        if (animating){
            return;
        }
        animating = true;
        int cardHeight = creditCardFrame.getMeasuredHeight();
        // Ratio of the pager's height to the panel's height: a 600 px pager over a 300 px panel
        // gives 2.0. It reads the pager's layout-params height, so the pager needs a fixed pixel
        // height rather than a match or wrap constant.
        float multiplier = (float)(viewPager.getLayoutParams().height) / cardHeight;

        if (full) {

            AnimationSet ans1 = new AnimationSet(true);
            // Both scales pivot on the panel's centre (0.5 relative to itself), so it grows and
            // shrinks in place.
            ScaleAnimation sc1 = new ScaleAnimation(1f, multiplier, 1f, multiplier, Animation
                    .RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f);
            sc1.setDuration(500);
            ans1.addAnimation(sc1);
            ans1.setFillAfter(true);
            ans1.setAnimationListener(hideCardListener);
            this.creditCardFrame.startAnimation(ans1);


            AlphaAnimation an1 = new AlphaAnimation(0f, 1f);
            an1.setDuration(500);
            an1.setFillAfter(true);
            this.viewPager.startAnimation(an1);
        }
        else {
            // The delete button is hidden for the collapse. It returns only when the pager is
            // expanded and idle on a real card again.
            deleteButtonFrame.setVisibility(View.INVISIBLE);
            ScaleAnimation sc1 = new ScaleAnimation(multiplier, 1f, multiplier, 1f, Animation
                    .RELATIVE_TO_SELF, 0.5f,
                                                    Animation.RELATIVE_TO_SELF, 0.5f);
            sc1.setDuration(500);
            sc1.setFillAfter(true);
            sc1.setAnimationListener(showCardListener);

            this.creditCardFrame.setVisibility(View.VISIBLE);
            this.creditCardFrame.startAnimation(sc1);


            AlphaAnimation an1 = new AlphaAnimation(1f, 0f);
            an1.setDuration(500);
            an1.setFillAfter(true);
            this.viewPager.startAnimation(an1);
        }
    }

    /** ------------------------------------------------------------
     * STEP. Birthdate selection methods
     */
    public void showBirthDatePicker(View v) {
        // Opens the picker at the date held in calendar. That is today's date when no birth date
        // is known, or midnight of the loaded date. The view argument is not used.
        DatePickerDialog dialog = new DatePickerDialog(
                getHostActivity(),
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

            // Sets the activity window's soft-input mode to always hidden as soon as the dialog
            // appears.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                            .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });

        // clicks the picker's first touchable view before the dialog is shown
        ((View)dialog.getDatePicker().getTouchables().get(0)).performClick();
        dialog.show();
    }

    private void updateBirthDateText(){
        // Formats with the device locale, showing date and year. It relies on calendar already
        // holding the chosen date.
        birthDateText.setText(
                DateUtils.formatDateTime(
                        getContext(),
                        calendar.getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                )
        );
    }

    /**
     * True only when the arguments carry isReturning set to true. It decides whether loadProfile
     * lays the saved draft over the profile values.
     */
    private boolean isReturning(){
        Bundle args = getArguments();
        if (args != null){
            return args.getBoolean("isReturning");
        }
        return false;
    }


    /** ------------------------------------------------------------
     * Draft data
     */
    protected void saveDraft() {
        // Writes the form to the private aboutMeSavedData preferences so loadProfile can restore
        // it when this screen comes back with isReturning. apply() commits the edit in the
        // background, without waiting for the write.
        SharedPreferences draft = getHostActivity().getSharedPreferences("aboutMeSavedData",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = draft.edit();
        editor.putString("aboutMe_saved_name", nameInput.getText().toString());
        editor.putString("aboutMe_saved_family", familyInput.getText().toString());
        editor.putString("aboutMe_saved_fathername", fatherNameInput.getText().toString());
        Date birthDate = calendar.getTime();
        SimpleDateFormat bdFormat = new SimpleDateFormat("yyyy-MM-dd");
        String bdString = bdFormat.format(birthDate);
        // The date key is written only when a date is set. Without one, any date stored by an
        // earlier save stays in the preferences.
        if (hasBirthDate) {
            editor.putString("aboutMe_saved_birthdate", bdString);
        }

        // Gender None is stored as an empty string, which loadProfile's draft branch skips,
        // leaving the profile's gender in place.
        String genderString = "";
        switch (this.gender){
            case Male:
                genderString = "M";
                break;
            case Female:
                genderString = "F";
                break;
            case None:
                break;
        }
        editor.putString("aboutMe_saved_gender", genderString);
        editor.apply();
    }

    /**
     * Removes each of the five draft keys. finishEditing and the leave paths call it, so a later
     * visit without saved edits starts from the profile.
     */
    protected void clearDraft() {
        SharedPreferences draft = getHostActivity().getSharedPreferences("aboutMeSavedData",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = draft.edit();
        editor.remove("aboutMe_saved_name");
        editor.remove("aboutMe_saved_family");
        editor.remove("aboutMe_saved_fathername");
        editor.remove("aboutMe_saved_birthdate");
        editor.remove("aboutMe_saved_gender");
        editor.apply();
    }


    /** ------------------------------------------------------------
     * Save and close
     */
    private boolean validateForm(){
        // Checks the fields in a fixed order (first name, family name, gender, birth date) and
        // shows a toast only for the first one that is missing. The name checks compare untrimmed
        // text with "". It returns true once saveProfile has been started, not once the save has
        // finished.
        boolean retVal = false;
        if (this.nameInput.getText().toString().equals("")){
            Toast.makeText(getContext(), "Введите имя", Toast.LENGTH_SHORT).show();
        }
        else if (this.familyInput.getText().toString().equals("")){
            Toast.makeText(getContext(), "Введите фамилию", Toast.LENGTH_SHORT).show();
        }
        else if (this.gender == Gender.None){
            Toast.makeText(getContext(), "Укажите пол", Toast.LENGTH_SHORT).show();
        }
        else if (!hasBirthDate){
            Toast.makeText(getContext(), "Укажите дату рождения", Toast.LENGTH_SHORT).show();
        }
        else {
            retVal = true;
            saveProfile();
        }
        return retVal;
    }

    private void saveProfile(){
        // Builds an update from the trimmed name fields, the gender code and, if set, the birth
        // date. The language id and picture tag come from the loaded profile. If the update equals
        // the profile under PersonInfoUpdate.equals, no request is sent and the card choice is
        // committed directly; otherwise the update is sent.
        PersonInfoUpdate infoUpdate = new PersonInfoUpdate();
        infoUpdate.setFirstName(nameInput.getText().toString().trim());
        infoUpdate.setMiddleName(fatherNameInput.getText().toString().trim());
        infoUpdate.setLastName(familyInput.getText().toString().trim());

        String genderString = "";
        switch (this.gender){
            case Male:
                genderString = "M";
                break;
            case Female:
                genderString = "F";
                break;
            case None:
                break;
        }
        infoUpdate.setGender(genderString);
        // The language id and picture tag are not edited on this screen, so copying them keeps the
        // equality check and the request limited to the fields shown here.
        infoUpdate.setLanguageId(profile.getLanguageId());
        infoUpdate.setProfilePictureTag(profile.getProfilePictureTag());
        Date birthDate = calendar.getTime();
        SimpleDateFormat bdFormat = new SimpleDateFormat("yyyy-MM-dd");
        String bdString = bdFormat.format(birthDate);
        if (this.hasBirthDate) {
            infoUpdate.setBirthDate(bdString);
        }

        // A form changed only in its card selection ends up in this else branch, which still goes
        // through commitCards.
        if (!this.profile.equals(infoUpdate)) {
            ESTApp.instance.auth.updatePersonInfo(infoUpdate, new DoubleErrorActionCallback() {
                @Override
                public void onError(APIError error) {
                    // A failure reported here only shows a message, and the user stays on the
                    // form. onFinishError instead clears the draft and opens the credit cards
                    // screen.
                    showErrorMessage("Ошибка изменения данных", error);
                }

                @Override
                public void onFinishError(APIError error) {
                    clearDraft();
                    getHostActivity().showCreditCardsScreen(TransitionType.Back, false);
                }

                // onStart and onFinish both commit the card choice and reload organizations.
                @Override
                public void onStart() {
                    commitCards(false);
                    loadOrganizations();
                }

                @Override
                public void onFinish() {
                    commitCards(false);
                    loadOrganizations();
                }
            });
        }
        else {
            commitCards(false);
        }
    }

    /**
     * Fills the form in two layers: first from the profile held by the auth service, then, when
     * isReturning is set, from the draft, whose values win where present. snapshotForm runs
     * between the two layers, so a restored draft that differs from the profile counts as unsaved.
     * It also fills the e-mail and phone rows and hides the card section for cabinet visits.
     */
    private void loadProfile(){
        profile = ESTApp.instance.auth.getPersonInfo();
        calendar = Calendar.getInstance();
        String birthDate = this.profile.getBirthDate();
        if (birthDate != null){
            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                new Date();
                Date dt = date_format.parse(birthDate);
                // clear() zeroes every field, so the calendar holds midnight of the parsed day.
                // The snapshot's birthDate is taken from this value and later compared with
                // Date.equals, which is exact to the millisecond.
                calendar.clear();
                // getYear counts from 1900 and getMonth is zero-based, which matches the
                // zero-based Calendar.MONTH set here.
                calendar.set(dt.getYear() + 1900, dt.getMonth(), dt.getDate());
                hasBirthDate = true;
                updateBirthDateText();
                birthDateText.setVisibility(View.VISIBLE);
                birthDateEmptyText.setVisibility(View.INVISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else {
            hasBirthDate = false;
            birthDateText.setVisibility(View.INVISIBLE);
            birthDateEmptyText.setVisibility(View.VISIBLE);
        }
        // A missing or empty gender code keeps the field's current value, None on first load. Any
        // other unknown code also maps to None.
        String gender = this.profile.getGender();
        if (gender != null && !gender.equals("")) {
            switch (gender) {
                case "M":
                    this.gender = Gender.Male;
                    break;
                case "F":
                    this.gender = Gender.Female;
                    break;
                default:
                    this.gender = Gender.None;
                    break;
            }
        }


        updateEmailUi();

        int level = ESTApp.instance.auth.getUserStatus();
        // Status 3 shows a placeholder text, and 4 to 7 show the stored phone number. Any other
        // status leaves the layout's default text.
        switch(level){
            case 3:
                this.phoneText.setText("Нет номера телефона");
                break;
            case 4:
                this.phoneText.setText(ESTApp.instance.auth.getPhone());
                break;
            case 5:
                this.phoneText.setText(ESTApp.instance.auth.getPhone());
                break;
            case 6:
                this.phoneText.setText(ESTApp.instance.auth.getPhone());
                break;
            case 7:
                this.phoneText.setText(ESTApp.instance.auth.getPhone());
                break;
        }

        String firstName = profile.getFirstName();
        String lastName = profile.getLastName();
        String fatherName = profile.getMiddleName();

        // Taken after the gender and date come from the profile but before the draft is applied,
        // so the snapshot reflects the server-side values only.
        snapshotForm();

        if (isReturning()){
            SharedPreferences gamEditDraft = getHostActivity().getSharedPreferences("aboutMeSavedData",
                    Context.MODE_PRIVATE);
            this.familyInput.setText(profile.getLastName());

            // Each draft key falls back to the profile value when it is absent, so a missing draft
            // leaves the profile's names.
            firstName = gamEditDraft.getString("aboutMe_saved_name",
                    firstName);
            lastName = gamEditDraft.getString("aboutMe_saved_family",
                    lastName);
            fatherName = gamEditDraft.getString("aboutMe_saved_fathername",
                    fatherName);

            // A stored draft date replaces the profile date. Without one, the profile date set
            // above stays.
            String garage_dob_string = gamEditDraft.getString("aboutMe_saved_birthdate", null);
            if (garage_dob_string != null){
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    new Date();
                    Date markDate = dateFormat.parse(garage_dob_string);
                    calendar.clear();
                    calendar.set(markDate.getYear() + 1900,
                            markDate.getMonth(),
                            markDate.getDate());
                    hasBirthDate = true;
                    updateBirthDateText();
                    birthDateText.setVisibility(View.VISIBLE);
                    birthDateEmptyText.setVisibility(View.INVISIBLE);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Only "M" and "F" in the draft change the gender. An empty or missing entry keeps the
            // profile's value.
            String genderString = gamEditDraft.getString("aboutMe_saved_gender", null);
            if (genderString != null && !genderString.equals("")) {
                switch (genderString) {
                    case "M":
                        this.gender = Gender.Male;
                        break;
                    case "F":
                        this.gender = Gender.Female;
                        break;
                    default:
                        this.gender = Gender.None;
                        break;
                }
            }
        }
        // setGender runs even when nothing changed, so the tick images and text colours match the
        // final value.
        setGender(this.gender);
        // Setting these texts fires the watchers that snapshotForm attached, and each one checks
        // again for unsaved changes.
        this.familyInput.setText(lastName);
        this.nameInput.setText(firstName);
        this.fatherNameInput.setText(fatherName);
        // Cabinet visits remove the card section from the layout entirely with GONE, so it takes
        // no space.
        if (this.cameFromCabinet) {
            cardFrame.setVisibility(View.GONE);
        }
    }

    private void updateEmailUi(){
        // With an e-mail on record, the address is shown and the delete action replaces the add
        // action. Without one, the add action shows with a placeholder text, and the tick is made
        // invisible while keeping its space.
        int level = ESTApp.instance.auth.getUserStatus();
        String email = ESTApp.instance.auth.getEmail();
        boolean isSeven = level == 7;

        if (email != null){
            this.emailText.setText(email);
            this.emailTick.setVisibility(View.VISIBLE);
            addEmailLayout.setVisibility(View.GONE);
            deleteEmailLayout.setVisibility(View.VISIBLE);
            // At status 7 the tick is removed from the layout. Below that it stays visible as the
            // tappable action that sends the letter.
            if (isSeven){
                this.emailTick.setVisibility(View.GONE);
            }
            else {
                this.emailTick.setVisibility(View.VISIBLE);
            }
        }
        else {
            addEmailLayout.setVisibility(View.VISIBLE);
            deleteEmailLayout.setVisibility(View.GONE);
            this.emailText.setText("Нет эл. почты");
            this.emailTick.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the choice and repaints both options. The selected one gets the green tick and gray2
     * text, the other the gray tick and gray3 text. None shows white ticks and hint-coloured text
     * on both.
     */
    private void setGender(Gender gender){
        this.gender = gender;
        switch (this.gender) {
            case None:
                this.maleText.setTextColor(getResources().getColor(R.color.color_text_hint));
                this.femaleText.setTextColor(getResources().getColor(R.color.color_text_hint));
                this.maleTick.setImageResource(R.drawable.icon_tick_white);
                this.femaleTick.setImageResource(R.drawable.icon_tick_white);
                break;
            case Male:
                this.maleText.setTextColor(getResources().getColor(R.color.color_drivercard_gray2));
                this.femaleText.setTextColor(getResources().getColor(R.color.color_drivercard_gray3));
                this.maleTick.setImageResource(R.drawable.icon_tick_green);
                this.femaleTick.setImageResource(R.drawable.icon_tick_gray);
                break;
            case Female:
                this.maleText.setTextColor(getResources().getColor(R.color.color_drivercard_gray3));
                this.femaleText.setTextColor(getResources().getColor(R.color.color_drivercard_gray2));
                this.maleTick.setImageResource(R.drawable.icon_tick_gray);
                this.femaleTick.setImageResource(R.drawable.icon_tick_green);
                break;
        }
    }

    /**
     * Supplies one pager page per entry of the list it was given, which is the fragment's
     * creditCards object itself, so a removal through either reference affects both. The last
     * position renders the add-card page and every other position a card face. Tapping a page that
     * is not current scrolls the pager to it; tapping the current one acts on it.
     */
    public class CardPagerAdapter extends PagerAdapter {

        Context context;
        private List<CreditCard> cards;
        private Typeface lightTypeface;
        private Typeface regularTypeface;

        public CardPagerAdapter(Context context, List<CreditCard> cards, Typeface lightTypeface,
                                Typeface regularTypeface) {
            this.context = context;
            this.cards = cards;
            this.lightTypeface = lightTypeface;
            this.regularTypeface = regularTypeface;
        }

        /**
         * Removes the card and notifies the pager. A caller that already removed it from
         * creditCards has emptied the same list, so the remove here finds nothing.
         */
        public void removeCard(CreditCard cc){
            cards.remove(cc);
            this.notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {


            // The context is cast to Activity for its layout inflater, so the adapter must be
            // built with an activity.
            View view = ((Activity) context).getLayoutInflater()
                    .inflate(
                            R.layout.card_slider_item, container,
                            false);

            TextView creditCardText = ((TextView) view.findViewById(R.id.tvCreditCard));
            LetterSpacingTextView cardNumberText = ((LetterSpacingTextView) view.findViewById(R.id
                    .tvCardNumber));
            TextView cardHolderNameText = ((TextView) view.findViewById(R.id.tvCardHolderName));
            TextView cardDateText = ((TextView) view.findViewById(R.id.tvCardDate));
            TextView addCardText = ((TextView) view.findViewById(R.id.tvAddCard));
            LinearLayout cardFilledLayout = (LinearLayout)view.findViewById(R.id.llFilled);
            LinearLayout cardEmptyLayout = (LinearLayout)view.findViewById(R.id.llEmpty);



            // Position size-1 is the placeholder appended in onCreateView.
            boolean lastPositionIsEnabled = position == cards.size() - 1;


            if (lastPositionIsEnabled){
                addCardText.setTypeface(lightTypeface);
                // The empty layout is made visible in a posted runnable after any leftover
                // animation on it is cleared.
                cardEmptyLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        cardEmptyLayout.clearAnimation();
                        cardEmptyLayout.setVisibility(View.VISIBLE);
                        cardEmptyLayout.postInvalidate();
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On the current add-card page, a tap requests the add-card URL and opens
                        // the web screen. Unlike the panel tap, this path does not save the draft
                        // first.
                        if (position == viewPager.getCurrentItem()){
                            ESTApp.instance.auth.requestString(new
                                                                         StringResultCallback
                                                                                 () {
                                           @Override
                                           public void onSuccess(String url) {
                                               getHostActivity().showCardWeb(url, 1, TransitionType
                                                       .Next);
                                           }

                                           @Override
                                           public void onError(APIError error) {
                                               showErrorMessage(
                                                       "Ошибка добавления карты", error);
                                           }

                                       }
                            );
                        }
                        else {
                            viewPager.setCurrentItem(position);
                        }
                    }
                });

            }
            else {
                // Real card pages hide the empty layout at once and style the filled one with the
                // adapter's typefaces.
                cardEmptyLayout.setVisibility(View.INVISIBLE);
                creditCardText.setTypeface(lightTypeface);
                cardNumberText.setTypeface(regularTypeface);
                cardHolderNameText.setTypeface(regularTypeface);
                cardDateText.setTypeface(regularTypeface);


                cardNumberText.setLetterSpacing(8);



                CreditCard cc = cards.get(position);
                String cardNumber = cc.getNumber();
                String cardNumberText2 = cardNumber;
                // Same grouping as showCreditCard: four blocks of four, followed by any digits
                // past 16 as one more block.
                if (cardNumber.length() >= 16){
                    cardNumberText2 = cardNumber.substring(0, 4) +
                            " " + cardNumber.substring(4, 8) +
                            " " + cardNumber.substring(8, 12) +
                            " " + cardNumber.substring(12, 16);
                }
                if (cardNumber.length() > 16){
                    cardNumberText2 += " " + cardNumber.substring(16, cardNumber.length());
                }

                String timeStr = formatExpiry(cc.getExpirationDate());


                cardNumberText.setText(cardNumberText2);
                cardDateText.setText(timeStr);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the current card makes it the panel's card and collapses the
                        // pager. The collapse sets cardsChanged, so commitCards will send this
                        // card as the active one when editing ends.
                        if (position == viewPager.getCurrentItem()){
                            CreditCard cardActive = cards.get(position);
                            showCreditCard(cardActive);
                            animateCardPanel(false);
                        }
                        else {
                            viewPager.setCurrentItem(position);
                        }
                    }
                });
            }


            // Each page is tagged with a fixed prefix plus its position, for example
            // "ENCHANTED_VIEWPAGER_POSITION2" for position 2.
            view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            container.addView(view);

            return view;
        }

        /**
         * Removes the page view. The container is cast to ViewPager, so the adapter only works
         * inside one.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so a reference
            // comparison is enough.
            return view == ((View) object);
        }

        /**
         * Same conversion as the fragment's formatExpiry. This copy shadows it for calls made
         * inside the adapter.
         */
        private String formatExpiry(String exp_time){
            String timeStr = "";
            if (exp_time != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date dt = dateFormat.parse(exp_time);
                    String year = "" + (dt.getYear() + 1900);
                    if (year.length() == 4){
                        year = year.substring(2, 4);
                    }
                    timeStr = (dt.getMonth() + 1) + "/" + year;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return timeStr;
        }

    }

    @Override
    public BaseFragment2 createInstance() {
        return new AboutMeFragment();
    }

    @Override
    public void applyOrientation() {
        // Locks this screen to portrait orientation.
        this.getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Decides whether the card on screen must be sent as the active card before leaving. It goes
     * straight to finishEditing when discarding, when there is no real card, or when the pager was
     * never collapsed onto a tapped card. Otherwise, for a differing card, it sends the card id,
     * reloads the cards and then finishes. finishEditing runs whether the request or the reload
     * succeeds or fails.
     */
    private void commitCards(boolean shouldDiscard){
        // A size of one or less means at most the placeholder is present.
        if (shouldDiscard || creditCards == null || creditCards.size() <= 1 ||
                !cardsChanged) {
            finishEditing();
        }
        else {
            // The card on the current pager page becomes the active one when its id differs from
            // activeCardId (null when no card is marked active).
            final CreditCard cc = creditCards.get(viewPager.getCurrentItem());
            // A matching id, including a second visit that leaves the active card on screen, skips
            // the request and finishes at once.
            if (cc.getId() != null && !cc.getId().equals(activeCardId)) {
                showLoader();
                ESTApp.instance.auth.fetchErrorAction(cc.getId().longValue(),
                        new ErrorActionCallback() {
                    @Override
                    public void onSuccess() {
                        ESTApp.instance.auth.loadCreditCards(
                                new CreditCardCallback() {
                            @Override
                            public void onCreditCardsLoaded(ArrayList<CreditCard> ccs) {
                                hideLoader();
                                finishEditing();
                            }

                            @Override
                            public void onError(APIError error) {
                                hideLoader();
                                finishEditing();
                            }
                        });
                    }

                    @Override
                    public void onError(APIError error) {
                        hideLoader();
                        finishEditing();
                    }
                });
            }
            else {
                finishEditing();
            }
        }
    }

    /**
     * Clears the draft and picks the next screen. From the cabinet, it goes to the home screen if
     * the auth service holds any card or reports the user registered, and to the organization list
     * otherwise. From anywhere else, it goes to the driver cards screen.
     */
    private void finishEditing(){
        clearDraft();
        if (cameFromCabinet){
            if (hasLinkedAccount() || ESTApp.instance.auth.isRegistered() ){
                getHostActivity().showHomeScreen(TransitionType.Back);
            }
            else {
                getHostActivity().showOrganizationListDefault(TransitionType.Next);
            }
        }
        else {
            getHostActivity().showDriverCardsScreen(0, TransitionType.Back);
        }
    }

    /**
     * True when the application instance exists and the auth service's card list is non-null and
     * non-empty.
     */
    private boolean hasLinkedAccount(){
        ESTApp app = ESTApp.instance;
        return app != null &&
                app.auth.getCreditCards() != null &&
                !app.auth.getCreditCards().isEmpty();
    }

    /**
     * With unsaved changes, asks through showDiscardDialog. Otherwise it clears the draft and
     * leaves through commitCards(true), which never sends a card request.
     */
    @Override
    public void goBack() {
        hideKeyboard();
        if (hasUnsavedChanges()){
            showDiscardDialog();
        }
        else {
            clearDraft();
            this.commitCards(true);
        }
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
     * Compares the live form with originalState field by field and reports a change if any field
     * differs. Names are trimmed, and an empty input equals a null original, so an input of "  "
     * against a null first name counts as unchanged. Gender compares enum values.
     */
    private boolean hasUnsavedChanges(){
        boolean firstNameMatched = nameInput.getText().toString().trim()
                .equals(originalState.firstName) ||
                (nameInput.getText().toString().trim().equals("") &&
                 originalState.firstName == null);
        boolean familyNameMatched = familyInput.getText().toString().trim()
                .equals(originalState.familyName) ||
                (familyInput.getText().toString().trim().equals("") &&
                 originalState.familyName == null);
        boolean fatherNameMatched = fatherNameInput.getText().toString().trim()
                .equals(originalState.fatherName) ||
                (fatherNameInput.getText().toString().trim().equals("") &&
                 originalState.fatherName == null);
        // Exact Date comparison. When the original came from a parsed date, picking the same day
        // again leaves the calendar at that midnight, so it still matches.
        boolean birthDateMatched = calendar.getTime().equals(originalState.birthDate);
        boolean genderMatched = gender.equals(originalState.gender);
        // The card counts as unchanged on the placeholder page or when its id equals the snapshot
        // id. This reads the pager's current item, so the adapter and creditCards must keep the
        // same size and order.
        boolean creditCardMatched =
                creditCards.get(viewPager.getCurrentItem()).getNumber().equals("AddCardButton") ||
                creditCards.get(viewPager.getCurrentItem()).getId().equals(originalState.cardId);
        return !(firstNameMatched &&
                 familyNameMatched &&
                 fatherNameMatched &&
                 birthDateMatched &&
                 genderMatched &&
                 creditCardMatched);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the action bar while it is hidden.
     */
    private void setSaveButtonVisible(boolean shouldBeVisible) {
        if (shouldBeVisible){
            saveButtonFrame.setVisibility(View.VISIBLE);
        }
        else {
            saveButtonFrame.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies the profile names and the current gender, date and pager card id into a new snapshot,
     * then attaches the text watchers. It is called once, from loadProfile; each further call
     * would add another watcher to every field.
     */
    private void snapshotForm(){
        originalState = new FormSnapshot();
        originalState.firstName = profile.getFirstName();
        originalState.familyName = profile.getLastName();
        originalState.fatherName = profile.getMiddleName();
        originalState.gender = this.gender;
        originalState.birthDate = calendar.getTime();
        // With no pager adapter set yet, getCurrentItem() is 0, so this records the first entry's
        // id. That is -10 when no real card exists.
        originalState.cardId = creditCards.get(viewPager.getCurrentItem()).getId();
        addTextWatchers();
    }

    private void addTextWatchers(){

        // One shared watcher serves all three name fields. Only afterTextChanged does anything: it
        // checks for unsaved changes after every edit.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSaveButtonVisible(hasUnsavedChanges());
            }
        };
        familyInput.addTextChangedListener(textWatcher);
        fatherNameInput.addTextChangedListener(textWatcher);
        nameInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void updateTopPadding() {
        // Top padding is the base fragment's offset times its scale factor, truncated to an int:
        // an offset of 24 at scale 1.5 gives 36 px.
        actionBarFrame2.setPadding(0, (int) (this.getTopOffset() * this.getScaleFactor()), 0, 0);
    }
}
