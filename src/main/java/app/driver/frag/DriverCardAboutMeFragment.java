/*
 * Shows the driver's profile card: name, e-mail, phone chosen by account status, callsign, avatar
 * and the first saved credit card, all read from the shared ESTApp.instance.auth state when the
 * view is created. onCreateView binds the views, applies fonts, fills the texts, loads the avatar,
 * picks which hint pointer to show and chooses the filled or empty card layout. The hasCard flag
 * set there later decides what a tap on the card frame does. Touches on the card frame are handled
 * by hand, so only a short finger travel counts as a tap; a tap either opens the card list or
 * fetches a URL for adding a card.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.StringResultCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.utils.AvatarLoader;
import est.gui.controls.CirclePointer;
import est.gui.controls.LetterSpacingTextView;
import est.gui.controls.RoundImageButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DriverCardAboutMeFragment extends BaseFragment2 {

    public DriverCardAboutMeFragment() {
        super();
    }

    public static DriverCardAboutMeFragment newInstance() {
        return new DriverCardAboutMeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Hint pointers: the avatar one is shown for an incomplete profile and the card one for a
     * pending card hint. At most one is shown per view creation, and both are released in onStop.
     */
    private CirclePointer avatarPointer, cardPointer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.f_drivercard_about_me, container, false);

        avatarPointer = (CirclePointer) result.findViewById(R.id.circlePointerAvatar);
        cardPointer = (CirclePointer) result.findViewById(R.id.circlePointerCard);

        driverNameFrame = (FrameLayout) result.findViewById(R.id.driverNameFrame);
        driverName = (TextView) result.findViewById(R.id.tvDriverName);
        phoneNumber = (TextView) result.findViewById(R.id.tvPhoneNumber);
        email = (TextView) result.findViewById(R.id.tvEMail);
        addCardText = (TextView) result.findViewById(R.id.tvAddCard);
        addCardTip1 = (TextView) result.findViewById(R.id.tvAddCardTip1);
        addCardTip2 = (TextView) result.findViewById(R.id.tvAddCardTip2);
        creditCardFrame = (FrameLayout) result.findViewById(R.id.flCreditCard);
        emptyCardLayout = (LinearLayout) result.findViewById(R.id.llCreditCard_empty);
        filledCardLayout = (LinearLayout) result.findViewById(R.id.llCreditCard_filled);
        avatarButton = (RoundImageButton) result.findViewById(R.id.ribAvatar);
        cardLogo = (ImageView) result.findViewById(R.id.ivCardLogo);
        ellipsizeShadow = (ImageView) result.findViewById(R.id.ivEllipsizeShadow);
        avatar = (ImageView) result.findViewById(R.id.ivAvatar);
        callsign = (TextView) result.findViewById(R.id.tvCallsign);
        bankName = (TextView) result.findViewById(R.id.tvBankName);
        ownerName = (TextView) result.findViewById(R.id.tvOwnerName);
        expirationTime = (TextView) result.findViewById(R.id.tvExpirationTime);
        expirationTimeTitle = (TextView) result.findViewById(R.id.tvExpirationTimeTitle);
        cardNumber = (LetterSpacingTextView) result.findViewById(R.id.lstvCardNumber);
        mainPart = (LinearLayout) result.findViewById(R.id.llMainPart);

        screenDisabler = (FrameLayout) result.findViewById(R.id.flScreenDisabler);

        cardDisabler = (FrameLayout) result.findViewById(R.id.flCardDisabler);
        vkIcon = (ImageView) result.findViewById(R.id.iconVK);
        fbIcon = (ImageView) result.findViewById(R.id.iconFB);
        okIcon = (ImageView) result.findViewById(R.id.iconOK);
        gpIcon = (ImageView) result.findViewById(R.id.iconGP);

        // Only the regular and light faces are applied below: regular goes to most texts, and
        // light to the callsign and bank name.
        Typeface regularTypeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        Typeface light = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.Wingdings2);

        driverName.setTypeface(regularTypeface);
        phoneNumber.setTypeface(regularTypeface);
        callsign.setTypeface(light);
        email.setTypeface(regularTypeface);
        addCardText.setTypeface(regularTypeface);
        addCardTip1.setTypeface(regularTypeface);
        addCardTip2.setTypeface(regularTypeface);

        bankName.setTypeface(light);
        ownerName.setTypeface(regularTypeface);
        expirationTime.setTypeface(regularTypeface);
        expirationTimeTitle.setTypeface(regularTypeface);
        cardNumber.setTypeface(regularTypeface);

        // Posted so it runs after layout, when the name frame has a real height; before layout
        // getHeight returns 0.
        driverName.post(new Runnable() {
            @Override
            public void run() {
                ellipsizeShadow.setMinimumHeight(driverNameFrame.getHeight());
            }
        });

        // Consumes every touch on the card frame, because onTouch always returns true, and sets
        // the pressed state by hand. The action runs on ACTION_UP only when the finger stayed
        // within slop pixels of the down point on both axes.
        creditCardFrame.setOnTouchListener(new View.OnTouchListener() {
            private Rect bounds;
            // Largest travel in pixels, per axis, for a touch to still count as a tap.
            private int slop = 200;

            private float downX;
            private float downY;

            // Example: down at (10, 10) and up at (150, 250) give deltas of 140 and 240; 240
            // exceeds 200, so it is not a tap. A delta of exactly 200 still passes.
            private boolean isWithinSlop(float x1, float x2, float y1, float y2) {
                float deltaX = Math.abs(x1 - x2);
                float deltaY = Math.abs(y1 - y2);
                return !(deltaX > slop || deltaY > slop);
            }


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Bounds are in the parent's coordinates and are captured at touch-down,
                        // so later moves are compared with where the view was at that moment.
                        bounds = new Rect(v.getLeft(), v.getTop(),
                                v.getRight(), v.getBottom());

                        downX = event.getX();
                        downY = event.getY();

                        creditCardFrame.setPressed(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        creditCardFrame.setPressed(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are relative to the view, so the view's left and top
                        // are added before comparing them with the parent-relative bounds. Leaving
                        // the bounds only clears the pressed look; the tap decision on ACTION_UP
                        // rests on slop alone.
                        if (!bounds.contains(v.getLeft() + (int) event.getX(),
                                v.getTop() + (int) event.getY())) {
                            creditCardFrame.setPressed(false);

                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        float upX = event.getX();
                        float upY = event.getY();

                        creditCardFrame.setPressed(false);
                        // a tap only counts if the finger did not travel too far
                        if (isWithinSlop(downX, upX, downY, upY)) {
                            // Marks the card hint as seen on every accepted tap, whether or not a
                            // card exists.
                            ESTApp.instance.hints.onCardHintShown();
                            // hasCard is set further down in onCreateView from the stored card
                            // list, so this branch reflects the cards present when the view was
                            // built.
                            if (hasCard)
                                getHostActivity().showCreditCardsScreen(TransitionType.Standard, false);
                            else {

                                // With no card, a URL is requested first and the card web page
                                // opens only after it arrives; on failure a message with the error
                                // status is shown instead.
                                ESTApp.instance.auth.requestString(new StringResultCallback() {
                                    @Override
                                    public void onSuccess(String url) {

                                        getHostActivity().showCardWeb(url, 0, TransitionType.Next);
                                    }

                                    @Override
                                    public void onError(APIError error) {
                                        showInfo("Ошибка добавления карты" + error.describeStatus());
                                    }
                                });

                            }
                        }
                        break;
                }
                return true;
            }
        });

        mainPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().showCreditCardsScreen(TransitionType.Standard, false);
            }
        });

        screenDisabler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().showCreditCardsScreen(TransitionType.Standard, false);
            }
        });

        // fillUserInfo posts the name update, so the name text and the ellipsis shadow only appear
        // after the first layout pass.
        fillUserInfo();
        loadAvatar();

        avatarPointer.setActivity(getHostActivity());
        cardPointer.setActivity(getHostActivity());

        // The profile pointer takes priority: the card pointer is considered only once the profile
        // is complete.
        if(!ESTApp.instance.auth.isProfileComplete())
            avatarPointer.show();
        else if(ESTApp.instance.hints.isCardHintPending())
            cardPointer.show();


        // Only the first card in the list is shown. A null or empty list leaves the empty layout
        // visible and hasCard false, and the logo stays hidden in both cases.
        cards = ESTApp.instance.auth.getCreditCards();
        if (cards != null && cards.size() > 0) {
            hasCard = true;
            filledCardLayout.setVisibility(View.VISIBLE);
            emptyCardLayout.setVisibility(View.GONE);
            cardLogo.setVisibility(View.GONE);
            showCard(cards.get(0));
        } else {
            hasCard = false;
            emptyCardLayout.setVisibility(View.VISIBLE);
            filledCardLayout.setVisibility(View.GONE);
            cardLogo.setVisibility(View.GONE);
        }


        // The callsign is filled only when the user's organization has an id; otherwise the
        // layout's own text stays.
        if (getUser() != null && getUser().organization.getId() != null)
            callsign.setText(getUser().profile.getCallsign());

        return result;
    }

    @Override
    public void onStop() {
        super.onStop();

        avatarPointer.release();
        cardPointer.release();
    }

    /**
     * Fills the card views from one card, and null input changes nothing. A card id of -10
     * switches to the empty layout instead of showing a number.
     */
    private void showCard(CreditCard oneCard) {
        if (oneCard != null) {
            if (oneCard.getId() != -10) {
                emptyCardLayout.setVisibility(View.INVISIBLE);
                filledCardLayout.setVisibility(View.VISIBLE);
                String number = oneCard.getNumber();
                String number2 = "";

                // Numbers of 16 digits or more are split into four groups of four, and anything
                // past the sixteenth digit is appended as one more group. For example, 19 digits
                // give "dddd dddd dddd dddd ddd", while a 15-digit number is shown unchanged.
                if (number.length() < 16)
                    number2 = number;
                else
                    number2 = number.substring(0, 4) + " " + number.substring(4, 8) + " " + number.substring(8, 12)
                            + " " + number.substring(12, 16);

                if (number.length() > 16)
                    number2 += " " + number.substring(16, number.length());

                String expirationTimeString = formatExpiry(oneCard.getExpirationDate());
                cardNumber.setLetterSpacing(9f);
                cardNumber.setText(number2);
                expirationTime.setText(expirationTimeString);
            } else {
                emptyCardLayout.setVisibility(View.VISIBLE);
                filledCardLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Turns a "yyyy-MM-dd" string into month-slash-two-digit-year text. It returns an empty string
     * for null or unparsable input, because nothing is appended before parse succeeds.
     */
    private String formatExpiry(String dateText) {
        String pins = "";
        if (dateText != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date formattedDate;
            try {
                formattedDate = simpleDateFormat.parse(dateText);
                // Date.getMonth is zero-based, hence the +1. Months are not zero-padded, so a
                // March expiry starts with "3/".
                pins += formattedDate.getMonth() + 1;
                pins += "/";

                // Date.getYear counts from 1900, so adding 1900 restores the full year; a
                // four-digit year then keeps only its last two digits.
                String year = formattedDate.getYear() + 1900 + "";
                if (year.length() == 4)
                    pins += year.substring(2, 4);
                else
                    pins += year;

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return pins;
    }

    /**
     * Runs only when a profile exists. A null avatar URL shows the placeholder image. From user
     * status 3 upward, the avatar loader fills the round button, and on failure the placeholder
     * replaces the button.
     */
    private void loadAvatar(){
        if (ESTApp.instance.auth.getProfile() != null) {

            if (ESTApp.instance.auth.getPersonInfo().getAvatarUrl() == null)
                avatar.setVisibility(View.VISIBLE);

            if (ESTApp.instance.auth.getUserStatus() >= 3) {
                ESTApp.instance.getAvatarLoader().load(avatarButton, null,  new AvatarLoader.AvatarLoadCallback() {
                    @Override
                    public void onFailure() {
                        avatar.setVisibility(View.VISIBLE);
                        avatarButton.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
        }
    }

    /**
     * Writes name, e-mail and phone from the auth state. An empty driver name is replaced by
     * placeholder text, and a null e-mail by an empty string.
     */
    private void fillUserInfo() {
        String emailText = ESTApp.instance.auth.getDriverName();
        if (emailText.equals(""))
            emailText = "Имя Фамилия";

        setNameText(emailText, driverName);

        emailText = ESTApp.instance.auth.getEmail();
        if (emailText == null)
            emailText = "";
        email.setText(emailText);
        int PhoneStatus = ESTApp.instance.auth.getUserStatus();
        // Status 3 shows a no-phone message, statuses 4 to 7 show the stored phone, and any other
        // status leaves the phone text as it is.
        switch (PhoneStatus) {
            case 3:
                phoneNumber.setText("Нет номера телефона");
                break;
            case 4:
                phoneNumber.setText(ESTApp.instance.auth.getPhone());
                break;
            case 5:
                phoneNumber.setText(ESTApp.instance.auth.getPhone());
                break;
            case 6:
                phoneNumber.setText(ESTApp.instance.auth.getPhone());
                break;
            case 7:
                phoneNumber.setText(ESTApp.instance.auth.getPhone());
                break;
        }
    }

    @Override
    public BaseFragment2 createInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    private ArrayList<CreditCard> cards = null;

    /**
     * Set in onCreateView; decides whether a card tap opens the card list or starts adding a card.
     */
    private boolean hasCard = false;

    LetterSpacingTextView cardNumber;
    TextView driverName;
    TextView phoneNumber, bankName, ownerName, expirationTime, expirationTimeTitle, email, addCardText, addCardTip1, addCardTip2;
    FrameLayout creditCardFrame, cardDisabler, driverNameFrame;
    LinearLayout emptyCardLayout, filledCardLayout;
    RoundImageButton avatarButton;
    ImageView cardLogo;
    ImageView ellipsizeShadow;
    ImageView avatar;
    TextView callsign;
    ImageView vkIcon, fbIcon, okIcon, gpIcon;

    LinearLayout mainPart;
    FrameLayout screenDisabler;

    @Override
    public boolean isBusy() {
        return true;
    }

    /**
     * Posted so the text view has been measured before the width comparison; the shadow is shown
     * when the name would not fit.
     */
    private void setNameText(final String text, final TextView v) {
        v.post(new Runnable() {
            @Override
            public void run() {

                if (isTextTruncated(driverName, text))
                    ellipsizeShadow.setVisibility(View.VISIBLE);
                else
                    ellipsizeShadow.setVisibility(View.INVISIBLE);

                driverName.setText(text);
            }
        });
    }

    /**
     * Compares the drawn width of the text, using the view's paint, with the view's measured
     * width. A text exactly as wide as the view already counts as truncated, and before layout the
     * measured width is 0, so any text counts.
     */
    private boolean isTextTruncated(TextView tv, String text) {
        Paint paint = tv.getPaint();
        return paint.measureText(text) >= tv.getMeasuredWidth();
    }

    /**
     * Requests portrait orientation from the host activity.
     */
    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
