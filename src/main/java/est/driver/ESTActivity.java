/*
 * Hosts the driver app's screens as fragments inside one activity and routes navigation, overlays
 * and session messages between them. Nearly every show method packs its inputs into an argument
 * Bundle and passes the new fragment to showFragment. showFragment then either replaces the main
 * fragment or shows a pop-up above it, and a fragment whose transaction throws is kept in
 * pendingFragment and retried on resume. The activity also draws its own overlays: a progress
 * curtain, a two-button message frame, an inline action menu, and an order offer block with a
 * countdown. Background events arrive in handleMessage, which forwards them to the visible
 * fragment and, by message code, switches screens or redraws the offer block, using state shared
 * on ESTApp.instance.
 */
package est.driver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.e;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;

import est.auth.ImageType;
import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.CarBrand;
import est.auth.Responses.CarColor;
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarModel;
import est.auth.Responses.CarModelLine;
import est.auth.Responses.Check.CheckDetails;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.Responses.CreditCard;
import est.auth.Responses.DriverLicense;
import est.auth.Responses.Organization;
import est.auth.Responses.Passport;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.CountriesListCallback;
import est.auth.callbacks.CreditCardCallback;
import est.auth.callbacks.IntCallback;
import est.auth.callbacks.OrganizationsCallback;
import est.driver.calc.CalcResult;
import est.driver.common.ApiService;
import est.driver.common.CharUtils;
import est.driver.common.DialogHelper;
import est.driver.common.FrameLayoutEx;
import est.driver.common.HeaderTextView;
import est.driver.common.OrderFormat;
import est.driver.common.RequestCallback;
import est.driver.common.RotatedTextView;
import est.driver.common.SideMenuDrawer;
import est.driver.common.Sign;
import est.driver.common.TransitionType;
import app.driver.frag.AboutPagerFragment;
import app.driver.frag.AccountPagerFragment;
import app.driver.frag.AccountsFragment;
import app.driver.frag.AlertFragment;
import app.driver.frag.BannerFragment;
import app.driver.frag.BaseFragment2;
import app.driver.frag.CarBrandFragment;
import app.driver.frag.CarCameraFragment;
import app.driver.frag.CarEditFragment;
import app.driver.frag.CarPhotoEditFragment;
import app.driver.frag.CardLinkFragment;
import app.driver.frag.CardWebFragment;
import app.driver.frag.CashListFragment;
import app.driver.frag.CheckCorrectFragment;
import app.driver.frag.CheckCorrectFragment2;
import app.driver.frag.CheckListFragment;
import app.driver.frag.CheckResultFragment;
import app.driver.frag.CheckResultFragment2;
import app.driver.frag.ColorPickerFragment;
import app.driver.frag.ConfirmPhoneFragment;
import app.driver.frag.CountryListFragment;
import app.driver.frag.AboutMeFragment;
import app.driver.frag.DriverCardPagerFragment;
import app.driver.frag.DriverDocsFragment;
import app.driver.frag.DriverListFragment;
import app.driver.frag.DriverRateFragment;
import app.driver.frag.DriverStatusFragment;
import app.driver.frag.EmailFragment;
import app.driver.frag.ExitFragment;
import app.driver.frag.ExternalNavigationPointFragment;
import app.driver.frag.FTaxometr;
import app.driver.frag.FeedbackFragment;
import app.driver.frag.HomeFragment;
import app.driver.frag.InfoFragment;
import app.driver.frag.LanguageFragment;
import app.driver.frag.LetterSentFragment;
import app.driver.frag.LevelsFragment;
import app.driver.frag.LicenseFragment;
import app.driver.frag.ListScreenFragment;
import app.driver.frag.LoginEmailFragment;
import app.driver.frag.LoginPassFragment;
import app.driver.frag.LogoutFragment;
import app.driver.frag.MainFragment;
import app.driver.frag.MapFragment;
import app.driver.frag.MapFragment2;
import app.driver.frag.MapRouteFragment;
import app.driver.frag.ModelPickerFragment;
import app.driver.frag.NavigatorListFragment;
import app.driver.frag.NoticeFragment;
import app.driver.frag.OperationFragment;
import app.driver.frag.OrderListSliderFragment;
import app.driver.frag.OrderViewFragment;
import app.driver.frag.OrganizationListFragment;
import app.driver.frag.OrganizationSelectFragment;
import app.driver.frag.ParkingListFragment;
import app.driver.frag.PassportFragment;
import app.driver.frag.PasswordRegistrationFragment;
import app.driver.frag.PaymentFragment;
import app.driver.frag.PaymentResultFragment;
import app.driver.frag.PhoneCallFragment;
import app.driver.frag.PhoneFragment;
import app.driver.frag.PhotoEditFragment;
import app.driver.frag.PinCodePagerFragment;
import app.driver.frag.RateListFragment;
import app.driver.frag.RecoveryByCodeFragment;
import app.driver.frag.RecoveryPasswordFragment;
import app.driver.frag.RecoverySmsFragment;
import app.driver.frag.RecoverySmsSendFragment;
import app.driver.frag.ReferralNetFragment;
import app.driver.frag.ReferralQrFragment;
import app.driver.frag.ReturnFragment;
import app.driver.frag.RocketFragment;
import app.driver.frag.SelectCityFragment;
import app.driver.frag.SelectCountryCodeFragment;
import app.driver.frag.SelectCountryFragment;
import app.driver.frag.SelectModelLineFragment;
import app.driver.frag.SelectYearFragment;
import app.driver.frag.ServicesFragment;
import app.driver.frag.ShiftListFragment;
import app.driver.frag.ShiftsFragment;
import app.driver.frag.SignFragment;
import app.driver.frag.SoundSelectFragment;
import app.driver.frag.SplashFragment;
import app.driver.frag.SupportFragment;
import app.driver.frag.TarifEditFragment;
import app.driver.frag.TarifListFragment;
import app.driver.frag.TransientFragment;
import app.driver.frag.TutorialFragment;
import app.driver.frag.ViewPagerSettingsFragment;
import app.driver.frag.ViewShiftFragment;
import app.driver.frag.WaitingForCallFragment;
import app.driver.frag.WebRulesFragment;
import app.driver.frag.WebRulesFragment2;
import app.driver.frag.WebRulesListFragment;
import app.driver.frag.WorkOrderStep1Fragment;
import app.driver.frag.WorkOrderStep2Fragment;
import app.driver.frag.YoutubeIntroFragment;
import app.driver.frag.YoutubeVideoFragment;
import est.driver.frag.stub.CurrentOrderFragment;
import est.driver.frag.stub.DriversMockFragment;
import est.driver.frag.stub.DummyCashAccountFragment;
import est.driver.frag.mock.MockAlertFragment;
import est.driver.frag.stub.MockCardsFragment;
import est.driver.frag.stub.OrdersPreLaunchFragment;
import est.driver.frag.stub.PassengersMockFragment;
import est.driver.frag.stub.ReferralMockFragment;
import est.driver.frag.stub.SosMockFragment;
import est.driver.frag.promo.businesscard.BusinessCardSliderFragment;
import est.driver.frag.promo.businesscard.BusinessCardType;
import est.driver.frag.promo.cards.PromoCardFragment;
import est.driver.frag.promo.landings.CardLandingFragment;
import est.driver.frag.promo.landings.LandingContentFragment;
import est.driver.frag.promo.landings.LandingContentItemSliderFragment;
import est.driver.items.menu.ActionMenu;
import est.driver.items.promo.LandingContentState;
import est.driver.json.Address;
import est.driver.json.ApiRequest;
import est.driver.json.ApiResponse;
import est.driver.json.Car2;
import est.driver.json.CarSelectRequest;
import est.driver.json.DriverCar;
import est.driver.json.DriverProfile;
import est.driver.json.Shift;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.json.JsonRecord;
import est.driver.json.OrderCar;
import est.driver.json.SessionRequest;
import est.driver.json.SetParkingCommand;
import est.driver.json.SettingRequest;
import est.driver.json.offer.AcceptOrderRequest;
import est.driver.json.offer.CancelOrderRequest;
import est.driver.user.Currency;
import est.driver.user.GraphicMode;
import est.driver.user.OrderState;
import est.driver.user.UserSession;
import est.driver.utils.AssetTypefaces;
import est.driver.utils.externalNavigation.ExternalNavigator;
import est.driver.utils.externalNavigation.NavigationAddress;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Declared final. The fields fall into three groups: offer block views that showOrderOffer binds
 * again on every call, overlay and inline menu views bound once in onCreate, and the fragment and
 * gesture state used for navigation.
 */
public final class ESTActivity extends FragmentActivity {

    /**
     * Views of the order offer block. showOrderOffer inflates a fresh block on each call and looks
     * all of these up again, so they always point at the block currently on screen. They stay null
     * until its first call.
     */
    HeaderTextView dopSummary;
    HeaderTextView dopSummaryLeft;
    HeaderTextView dopSummaryRight;
    HeaderTextView dopDistance;
    HeaderTextView dopDistanceKm;

    ImageView dopDistanceIcon;
    ImageView signTradeIcon;
    ImageView signZagorodIcon;
    ImageView signBeznalIcon;

    TextView addressToText;
    ImageView offerSeparator;
    TextView addressFromExText2;
    TextView leftClockText;
    TextView rightClockText;

    LinearLayout offerWarningLayout;
    FrameLayout sign1Frame;
    FrameLayout sign2Frame;
    FrameLayout sign3Frame;
    TextView sign1Text;
    TextView sign2Text;
    HeaderTextView offerWarningHeader;

    ImageView leftButtonIcon;
    TextView leftButtonText;
    ImageView leftCornerIcon;
    TextView leftCornerText;

    ImageView rightButtonIcon;
    TextView rightButtonText;
    ImageView rightCornerIcon;
    TextView rightCornerText;

    FrameLayout centerButtonFrame;
    TextView centerButtonText;
    FrameLayout offerButtonsFrame;
    View clockLayout;
    View signsLayout;

    RotatedTextView signZagorodRotated;
    RotatedTextView signTradeRotated;
    RotatedTextView signBeznalRotated;

    /**
     * Root of the layout, the container that holds a pop-up fragment, and the frame made visible
     * beneath a pop-up while it is shown.
     */
    FrameLayout rootView, aboveFrame, underPopUpFrame;

    /**
     * Created on first use by getMediaHelper and reused after that.
     */
    TypefaceProvider mediaHelper;
    /**
     * Promo state built by loadPromoItem from the session's refcode. It is null until first
     * requested, after clearPromoItem, and while the session has no refcode.
     */
    private LandingContentState promoItem;
    /**
     * Set once checkPromo has opened the rating pop-up. It is kept only in memory, so a recreated
     * activity starts with it false and may show the pop-up again.
     */
    private boolean promoShown;
    private GestureDetector gestureDetector;
    /**
     * Text of the progress curtain while it is shown, and null once it is hidden. onResume uses it
     * through restoreProgress to put the curtain back.
     */
    private String progressMessage;

    /**
     * Inline action menu: the outer frame whose visibility marks the menu as open, and the list
     * whose rows showMenu rebuilds on every call.
     */
    FrameLayout sideMenuFrame;
    LinearLayout sideMenuList;

    /**
     * Message overlay that showMessage fills in. Back presses and right swipes click button 2
     * while the overlay is visible.
     */
    FrameLayout messageFrame;
    TextView messageHeader;
    TextView messageBody;
    TextView messageButton1;
    TextView messageButton2;

    FrameLayout offerPlaceFrame;
    FrameLayout orderOfferFrame;
    FrameLayout offerOrderFrame;
    HeaderTextView offerAddressFrom;
    TextView offerAddressFromEx;
    LinearLayout offerDopInfoLayout;

    /**
     * currentFragment is the fragment in the main container and popUpFragment the one in the
     * pop-up container. pendingFragment holds a fragment whose transaction threw; onResume and
     * onResumeFragments show it again. getVisibleFragment falls back to pendingFragment when
     * currentFragment is null, so messages still reach a fragment that failed to show.
     */
    BaseFragment2 currentFragment = null, popUpFragment = null, pendingFragment = null;
    public int backPressCount = 0;

    /**
     * Double-press exit. handleExit sets exitPending and posts exitResetTask, which clears it 3500
     * ms later, so only a second call within that window finishes the activity.
     */
    private boolean exitPending = false;
    private Handler exitHandler = new Handler();
    /**
     * True while a pop-up fragment is shown. It changes how showFragment maps transitions and
     * sends the back key to the pop-up instead of the main fragment.
     */
    private boolean popUpShowing = false;
    /**
     * Limits a swipe to at most one action per gesture. handleSwipe sets it when a swipe fires and
     * dispatchTouchEvent clears it on ACTION_UP.
     */
    boolean swipeHandled = false;

    private Runnable exitResetTask = new Runnable() {

        @Override
        public void run() {
            exitPending = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        e.a(this);
        // Both sides must be under 480 px for the lock. For example, 320x400 locks portrait, while
        // 320x480 keeps free rotation because 480 is not below 480.
        int height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;

        // если экран маленький,
        // то включаем режим блокировки ориентации в портретном режиме
        if (height < 480 && width < 480)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The activity registers with the app before super.onCreate, which is where the fragment
        // manager restores saved fragments.
        ESTApp.instance.setActivity(this);
        super.onCreate(savedInstanceState);
        // While this activity is in front, the hardware volume keys change the alarm stream.
        setVolumeControlStream(AudioManager.STREAM_ALARM);
        setContentView(R.layout.est_main);
        // Night cover and background are applied right after setContentView because both look up
        // views in the new layout.
        applyNightMode();
        applyBackground();

        setupGestures();

        // получаем размер экрана на главном лэйауте
        ((FrameLayoutEx) findViewById(R.id.flTop)).setSizeListener(new FrameLayoutEx.SizeListener() {
            @Override
            public void onSize(int w, int h) {
                saveScreenSize(w, h);
            }
        });

        sideMenuFrame = (FrameLayout) findViewById(R.id.flMenu);
        sideMenuList = (LinearLayout) findViewById(R.id.llMenuList);

        rootView = (FrameLayout) findViewById(R.id.root_view);
        aboveFrame = (FrameLayout) findViewById(R.id.flAboveFrame);
        underPopUpFrame = (FrameLayout) findViewById(R.id.flUnderPopUpFrame);

        offerPlaceFrame = (FrameLayout) findViewById(R.id.flOOPlace);
        messageFrame = (FrameLayout) findViewById(R.id.flMessage);
        messageHeader = (TextView) findViewById(R.id.tvMessageHeader);
        messageBody = (TextView) findViewById(R.id.tvMessageBody);
        messageButton1 = (TextView) findViewById(R.id.tvMButton1);
        messageButton2 = (TextView) findViewById(R.id.tvMButton2);
        // The empty click listener makes the message frame consume taps, so touches on the overlay
        // do not reach the screen beneath it.
        messageFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { }
        });

        ESTApp.instance.attachRootView(this, rootView);
        ESTApp.instance.screenHelper.init();

        // The inline menu frame uses the same empty listener to swallow taps that miss its rows.
        sideMenuFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { }
        });
        // The activity starts with the inline menu hidden and its list empty.
        hideSideMenu();

        // ------------------------------------------
        // проверка выезда левого инлайн меню за пределы экрана
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        ScrollView sideMenu = (ScrollView) findViewById(R.id.sideMenu);
        FrameLayout invisibleDrawer = (FrameLayout) findViewById(R.id.sideMenuInvisibleDrawer);

        // In landscape the drawer and its invisible drag area both use the fixed side_menu_width
        // dimension. In portrait both take the screen width minus 50 dp; for example, 1080 px at
        // density 3.0 gives 1080 − 150 = 930 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sideMenu.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.side_menu_width);
            invisibleDrawer.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.side_menu_width);
        }
        else {
            sideMenu.getLayoutParams().width = size.x - dpToPx(50);
            invisibleDrawer.getLayoutParams().width = size.x - dpToPx(50);
        }
        // ------------------------------------------

        pendingFragment = null;

        // A fresh start opens the main screen without animation. On recreation, the retained
        // fragment tagged frag is taken from the fragment manager and reattached to this new
        // activity and the current session.
        if (savedInstanceState == null)
            showMainScreen(TransitionType.NoAnimation);
        else {

            currentFragment = (BaseFragment2) getSupportFragmentManager().findFragmentByTag("frag");
            if (currentFragment != null) {
                currentFragment.attach(this, ESTApp.instance.session);
            }

            // initTime from the saved state is compared with the value stored in preferences; a
            // missing saved value reads as -1. A mismatch means the saved screen belongs to an
            // earlier run, so navigation restarts at home. On a match only a TransientFragment is
            // replaced, by a fresh copy; other restored fragments stay as they are.
            long initTime = savedInstanceState.getLong("initTime", -1);
            long curTime = ESTApp.instance.getPreferences().getLong("initTime", 0);

            if (initTime != curTime)
                showHomeScreen(TransitionType.Standard);
            else {
                if (currentFragment instanceof TransientFragment)
                    showFragment(currentFragment.copy(), TransitionType.NoAnimation);
            }
        }

        // Listens to the side menu drawer's state reports. State 0 resets the session and leaves
        // for the profile or home screen. A report of 1 arms dragged, and the next report of 3 or
        // more flushes pending session messages and marks the side menu as shown.
        ESTApp.instance.sideMenu.setStateListener(new IntCallback() {

            private boolean dragged = false;

            @Override
            public void onResult(int newState) {

                switch (newState) {
                    case 0:
                        resetSession();
                        // On the PIN pager, page 1 goes back to the first page, and any other page
                        // leads back to the current profile screen.
                        if (currentFragment instanceof PinCodePagerFragment) {
                            PinCodePagerFragment f = (PinCodePagerFragment) currentFragment;
                            if (f.getCurrentPage() == 1) f.showFirstPage();
                            else showCurrentProfile(TransitionType.Back);
                        } else {

                            // если есть сохраненные профили, выходим на текущий профиль
                            if (ESTApp.instance.auth.getProfiles().size() > 0)
                                showCurrentProfile(TransitionType.Back);
                            else
                                // если это не главный, выходим на него
                                if (!(currentFragment instanceof HomeFragment))
                                    showHomeScreen(TransitionType.Back);
                        }
                        break;
                    case 1:
                        dragged = true;
                        break;
                }

                // dragged is cleared here, so the flush and the shown flag happen once per drag
                // and not on every later state report.
                if (dragged && newState >= 3) {

                    dragged = false;

                    // The flush runs only when the app, its session and the pending message holder
                    // all exist and the list is not empty.
                    if (ESTApp.instance != null && ESTApp.instance.session != null && ESTApp.instance.session.pendingMessages != null && !ESTApp.instance.session.pendingMessages.getList().isEmpty()) {
                        ESTApp.instance.session.pendingMessages.flush();
                    }
                    ESTApp.instance.setSideMenuShown(true);
                }
            }

        });
    }

    public View getRootView() {

        return rootView;
    }

    /** сброс сессии **/
    public void resetSession() {
        // Order of reset: app state first; then SessionRequest(0) is sent with no callback while
        // the connection is still open; then the api is closed; finally the session object is
        // reset.
        ESTApp es = ESTApp.instance;
        if (es != null) {
            es.resetState();
        }

        ApiService api = es != null ? es.api : null;
        if (api != null && api.isConnected()) {
            // The request is sent only over a live connection and before close, because it could
            // not be delivered after the api is closed.
            api.send(new SessionRequest(0), null);
        }

        if (api != null) {
            api.close();
        }
        if (ESTApp.instance.session != null) {
            ESTApp.instance.session.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    /**
     * Chooses the container for a new fragment from popUpShowing and the transition. Next and
     * Previous are relative: with a pop-up open they become PopUpStandard and PopUpBack, otherwise
     * Standard and Back. A transition the switch does not handle drops the fragment and shows
     * nothing. The method is synchronized with the other navigation methods on this activity.
     */
    public synchronized void showFragment(BaseFragment2 newFragment, TransitionType transition) {

        if (popUpShowing) {

            if (transition == TransitionType.Next)
                transition = TransitionType.PopUpStandard;

            if (transition == TransitionType.Previous)
                transition = TransitionType.PopUpBack;

            // With a pop-up open, Standard, Back and NoAnimation clear popUpShowing at once, close
            // the pop-up and replace the main fragment. The pop-up transitions swap only the
            // pop-up content with a slide, leaving the main fragment untouched.
            switch (transition) {
                case Standard:
                    popUpShowing = false;
                    hidePopUpFragment();
                    replaceMainFragment(newFragment, TransitionType.Standard);
                    break;
                case Back:
                    popUpShowing = false;
                    hidePopUpFragment();
                    replaceMainFragment(newFragment, TransitionType.Back);
                    break;

                case PopUpStandard:
                    showPopUpFragment(newFragment, TransitionType.Standard);
                    break;
                case PopUpBack:
                    showPopUpFragment(newFragment, TransitionType.Back);
                    break;

                case NoAnimation:
                    popUpShowing = false;
                    hidePopUpFragment();
                    replaceMainFragment(newFragment, TransitionType.NoAnimation);
                    break;
                default:
                    break;
            }
        } else {

            if (transition == TransitionType.Next)
                transition = TransitionType.Standard;

            if (transition == TransitionType.Previous)
                transition = TransitionType.Back;

            // Without a pop-up, PopUpStandard and PopUpBack both open a new pop-up with the same
            // roll-in animation. The back variant has no animation of its own on this path.
            switch (transition) {
                case Standard:
                    replaceMainFragment(newFragment, TransitionType.Standard);
                    break;
                case Back:
                    replaceMainFragment(newFragment, TransitionType.Back);
                    break;

                case PopUpStandard:
                    popUpShowing = true;
                    showPopUpFragment(newFragment, TransitionType.PopUpStandard);
                    break;
                case PopUpBack:
                    popUpShowing = true;
                    showPopUpFragment(newFragment, TransitionType.PopUpStandard);
                    break;
                case NoAnimation:
                    replaceMainFragment(newFragment, TransitionType.NoAnimation);
                    break;
                default:
                    break;
            }
        }
    }

    // замена основого фрагмента
    synchronized void replaceMainFragment(final BaseFragment2 newFragment, final TransitionType transition) {

        // The fragment is attached to the activity and session, and becomes currentFragment,
        // before the transaction is built. It is then retained, prepared and committed under the
        // tag "frag". Code that runs in applyOrientation() can therefore already read getCurrentFragment().
        // If anything throws, the fragment is kept as pendingFragment and currentFragment becomes
        // null until the retry in onResume.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The inline menu is closed first so it does not stay over the new screen.
                    hideSideMenu();
                    newFragment.attach(ESTActivity.this, ESTApp.instance.session);

                    currentFragment = newFragment;
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // In primitive graphic mode no custom animation is set at all. Otherwise only
                    // Standard and Back get slides, and NoAnimation falls to the default.
                    if (!GraphicMode.isPrimitiveGraphic()) {
                        switch (transition) {
                            case Standard:
                                ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
                                break;
                            case Back:
                                ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
                                break;
                            default:
                                break;
                        }
                    }

                    // The fragment is retained so the instance survives recreation; onCreate finds
                    // it again by the frag tag.
                    currentFragment.setRetainInstance(true);
                    newFragment.applyOrientation();
                    ft.replace(R.id.flESTMain, currentFragment, "frag");
                    ft.commit();
                    // pendingFragment is cleared only after commit returns, so a retried fragment
                    // stops being pending once it is actually shown.
                    pendingFragment = null;

                } catch (Exception ex) {
                    pendingFragment = newFragment;
                    currentFragment = null;
                    Log.e("anddr", "showCurrentFragment exception", ex);
                }
            }
        });
    }

    // показ всплывающего фрагмента
    synchronized void showPopUpFragment(final BaseFragment2 newFragment, final TransitionType transition) {

        // Works like replaceMainFragment but targets flAboveFrame. The fragment becomes
        // popUpFragment, the frame beneath it turns visible, and currentFragment is left
        // unchanged, so the main screen stays underneath.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    newFragment.attach(ESTActivity.this, ESTApp.instance.session);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    popUpFragment = newFragment;
                    popUpFragment.setRetainInstance(true);

                    // Standard and Back slide, and PopUpStandard rolls in over a still background.
                    // Any other transition gets no custom animation.
                    if (!GraphicMode.isPrimitiveGraphic()) {
                        switch (transition) {
                            case Standard:
                                ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
                                break;
                            case Back:
                                ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
                                break;
                            case PopUpStandard:
                                ft.setCustomAnimations(R.anim.roll2back, R.anim.no_animation);
                                break;
                            default:
                                break;
                        }
                    }

                    underPopUpFrame.setVisibility(View.VISIBLE);

                    newFragment.applyOrientation();
                    ft.replace(R.id.flAboveFrame, popUpFragment, "frag");
                    ft.commit();
                    pendingFragment = null;

                } catch (Exception ex) {
                    // On failure the fragment becomes pending, so the retry in onResume can show
                    // it.
                    pendingFragment = newFragment;
                    popUpFragment = null;
                    Log.e("anddr", "showCurrentFragment exception", ex);
                }
            }
        });
    }

    // вызовется для скрытия всплывающего фрагмента без транзакции на переключение главного фрагмента
    public synchronized void hidePopUpFragment() {

        // Removes the pop-up with a roll-out animation. The commit allows state loss, so it also
        // goes through after onSaveInstanceState. A one-shot Timer, which cancels itself, waits
        // 500 ms and then, on the UI thread, hides the frame beneath and clears popUpShowing while
        // the removal animation plays.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    if (!GraphicMode.isPrimitiveGraphic()) {
                        ft.setCustomAnimations(R.anim.no_animation2, R.anim.roll1);
                    }
                    ft.remove(popUpFragment);
                    ft.commitAllowingStateLoss();
                    final Timer t = new Timer();
                    t.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       t.cancel();
                                       runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               underPopUpFrame.setVisibility(View.GONE);
                                               popUpShowing = false;
                                           }
                                       });
                                   }
                               },
                            500
                    );
                } catch (Exception ex) {
                    Log.e("anddr", "showCurrentFragment exception", ex);
                }
            }
        });
    }

    // главный фрагмент
    public void showMainScreen(TransitionType transition) {

        showFragment(new MainFragment(), transition);
    }

    public void showHomeScreen(TransitionType transition) {

        // After requesting home, side menu item 0 is marked and checkPromo runs, so the rating
        // pop-up may open right over the new home screen.
        showFragment(new HomeFragment(), transition);
        ESTApp.instance.sideMenu.selectItem(0);
        checkPromo();
    }

    /**
     * Marks side menu item -1; showAccounts uses the same index.
     */
    public void showDummyCashScreen(TransitionType transition) {

        showFragment(new DummyCashAccountFragment(), transition);
        ESTApp.instance.sideMenu.selectItem(-1);
    }

    /**
     * Marks index -2, which showLevels also uses for the non-driver case.
     */
    public void showPassengersMock(TransitionType transition) {

        showFragment(new PassengersMockFragment(), transition);
        ESTApp.instance.sideMenu.selectItem(-2);
    }

    public void showReferralMock(TransitionType transition) {

        showFragment(new ReferralMockFragment(), transition);
        ESTApp.instance.sideMenu.selectItem(1);
    }

    /**
     * Marks index -3, which showLevels also uses for the driver case.
     */
    public void showDriversMock(TransitionType transition) {

        showFragment(new DriversMockFragment(), transition);
        ESTApp.instance.sideMenu.selectItem(-3);
    }

    /**
     * goBack opens the exit screen instead of popping a back stack. No transaction in this class
     * is added to the fragment back stack.
     */
    public void goBack() {

        showExitScreen(TransitionType.Back);
    }

    public void showExitScreen(TransitionType transition) {

        showFragment(new ExitFragment(), transition);
    }

    public void showDriverListScreen(TransitionType transition) {

        showFragment(new DriverListFragment(), transition);
    }

    /**
     * The pager reads the tab from the key tabNum; settings is side menu item 2.
     */
    public void showSettingsTab(int tabNum, TransitionType transition) {

        BaseFragment2 f = new ViewPagerSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tabNum", tabNum);
        f.setArguments(bundle);
        showFragment(f, transition);
        ESTApp.instance.sideMenu.selectItem(2);
    }

    public void showAboutTab(int tabNum, TransitionType transition) {

        // The offer block is hidden before the about pager opens, as it is before the YouTube
        // screens.
        if (offerPlaceFrame != null)
            offerPlaceFrame.setVisibility(View.GONE);

        BaseFragment2 f = new AboutPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tabNum", tabNum);
        f.setArguments(bundle);
        showFragment(f, transition);
        ESTApp.instance.sideMenu.selectItem(3);

    }

    public void showAccountTab(DrvAccount account, DrvCurrency currency, int tabNum, TransitionType transition) {

        BaseFragment2 f = new AccountPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("account", account);
        bundle.putParcelable("currency", currency);
        bundle.putInt("tabNum", tabNum);
        f.setArguments(bundle);
        showFragment(f, transition);

    }

    public void showDriverCardsScreen(int tabNum, TransitionType transition) {

        showDriverCardsTab(tabNum, false, transition);
    }

    /**
     * wentFromCabinet true becomes action 1 for showDriverCardPager, and false becomes action 0.
     */
    public void showDriverCardsTab(int tabNum, boolean wentFromCabinet, TransitionType transition) {
        showDriverCardPager(tabNum, wentFromCabinet ? 1 : 0, transition);
    }

    public void showOrdersScreen(TransitionType transition) {

        // With a non-empty cached card list, the cards pager opens on tab 0 with the given
        // transition. Otherwise cards are loaded first and the list screen opens with NoAnimation
        // and wentFromCabinet true, ignoring the transition passed in.
        if (ESTApp.instance.auth.getCreditCards() != null && !ESTApp.instance.auth.getCreditCards().isEmpty())
            showDriverCardsScreen(0, transition);
        else {
            showCreditCards(TransitionType.NoAnimation, true, false);
            ESTApp.instance.sideMenu.selectItem(-4);
        }
    }

    public void showDriverCardPager(int tabNum, int action, TransitionType transition) {

        // Only users with status 3 or higher reach the cards pager; anyone else gets a short toast
        // and stays on the current screen. Actions -1 and 0 are written to the static
        // DriverCardPagerFragment.sCount before the fragment is built. Action 1 leaves whatever an
        // earlier call stored there.
        if (ESTApp.instance.auth.getUserStatus() >= 3) {

            if (action == -1 || action == 0) {
                DriverCardPagerFragment.sCount = action;
            }

            BaseFragment2 f = new DriverCardPagerFragment();
            Bundle b = new Bundle();
            b.putInt("tabNum", tabNum);
            f.setArguments(b);
            showFragment(f, transition);
            ESTApp.instance.sideMenu.selectItem(-4);
        } else
            Toast.makeText(this, "You shall not pass!", Toast.LENGTH_SHORT).show();

    }

    public void showCreditCardsScreen(TransitionType transition, boolean isReturning) {

        showCreditCards(transition, false, isReturning);
    }

    public void showCreditCards(final TransitionType transition, final boolean wentFromCabinet, final boolean isReturning) {

        // Runs asynchronously: the screen appears only when loading ends. A load error still opens
        // it, with an empty list, so the user is not left without a screen.
        ESTApp.instance.auth.loadCreditCards(new CreditCardCallback() {
            @Override
            public void onCreditCardsLoaded(ArrayList<CreditCard> creditCards) {
                showCreditCardsList(transition, creditCards, wentFromCabinet, isReturning);
            }

            @Override
            public void onError(APIError error) {
                ArrayList<CreditCard> creditCards = new ArrayList<>();
                showCreditCardsList(transition, creditCards, wentFromCabinet, isReturning);
            }
        });

    }

    /**
     * AboutMeFragment reads the keys wentFromCabinet, creditCards and isReturning from its
     * arguments.
     */
    public void showCreditCardsList(TransitionType transition, ArrayList<CreditCard> creditCards, boolean wentFromCabinet, boolean isReturning) {
        BaseFragment2 f = new AboutMeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("wentFromCabinet", wentFromCabinet);
        bundle.putParcelableArrayList("creditCards", creditCards);
        bundle.putBoolean("isReturning", isReturning);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showPhotoEdit(Bitmap image, boolean wentFromCabinet, boolean isReturning, TransitionType transition) {
        BaseFragment2 f = new PhotoEditFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("image", image);
        bundle.putBoolean("wentFromCabinet", wentFromCabinet);
        bundle.putBoolean("isReturning", isReturning);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showCarPhotoEdit(final Bitmap image, final ImageType imageType, final DriverCar driverCar, final CarInfo carInfo, TransitionType transition) {
        BaseFragment2 f = new CarPhotoEditFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("image", image);
        bundle.putSerializable("imageType", imageType);
        bundle.putParcelable("driverCar", driverCar);
        // carInfo is written only when present, so the fragment sees no key at all for a missing
        // record. driverCar is always written, null included.
        if (carInfo != null) {
            bundle.putParcelable("carInfo", carInfo);
        }
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showCardLink(boolean wentFromCabinet, boolean isReturning, TransitionType transition) {
        BaseFragment2 f = new CardLinkFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("wentFromCabinet", wentFromCabinet);
        bundle.putBoolean("isReturning", isReturning);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showCarCamera(ImageType imageType, DriverCar driverCar, CarInfo carInfo, TransitionType transition) {
        BaseFragment2 f = new CarCameraFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("imageType", imageType);
        bundle.putParcelable("driverCar", driverCar);
        if (carInfo != null)
            bundle.putParcelable("carInfo", carInfo);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    /**
     * Overload without car info; the carInfo key is left out of the arguments.
     */
    public void showCarEdit(DriverCar driverCar, TransitionType transition) {
        showCarEdit(driverCar, null, transition);
    }

    public void showCarEdit(DriverCar driverCar, CarInfo carInfo, TransitionType transition) {
        BaseFragment2 f = new CarEditFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("driverCar", driverCar);
        if (carInfo != null) {
            bundle.putParcelable("carInfo", carInfo);
        }
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showPassport(Passport passport, TransitionType transition) {
        BaseFragment2 f = new PassportFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("passport", passport);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showLicense(DriverLicense driverLicense, TransitionType transition) {
        BaseFragment2 f = new LicenseFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("driverLicense", driverLicense);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    /**
     * The car pickers that follow (brand, year, model line, model, color) each carry driverCar and
     * carInfo, even when null, so both records travel along with every picker step.
     */
    public void showCarBrands(ArrayList<CarBrand> carBrands, DriverCar driverCar, CarInfo carInfo, TransitionType transition) {
        BaseFragment2 f = new CarBrandFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("carBrands", carBrands);
        bundle.putParcelable("driverCar", driverCar);
        bundle.putParcelable("carInfo", carInfo);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showCarYear(DriverCar driverCar, CarInfo carInfo, TransitionType transition) {
        BaseFragment2 f = new SelectYearFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("driverCar", driverCar);
        bundle.putParcelable("carInfo", carInfo);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showCarModelLines(ArrayList<CarModelLine> carModelLines, DriverCar driverCar, CarInfo carInfo, TransitionType transition) {
        BaseFragment2 f = new SelectModelLineFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("carModelLines", carModelLines);
        bundle.putParcelable("driverCar", driverCar);
        bundle.putParcelable("carInfo", carInfo);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showCarModels(ArrayList<CarModel> carModels, DriverCar driverCar, CarInfo carInfo, TransitionType transition) {
        BaseFragment2 f = new ModelPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("carModels", carModels);
        bundle.putParcelable("driverCar", driverCar);
        bundle.putParcelable("carInfo", carInfo);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showCarColors(ArrayList<CarColor> carColors, DriverCar driverCar, CarInfo carInfo, TransitionType transition) {
        BaseFragment2 f = new ColorPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("carColors", carColors);
        bundle.putParcelable("driverCar", driverCar);
        bundle.putParcelable("carInfo", carInfo);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showRateList(TransitionType transition) {
        showFragment(new RateListFragment(), transition);
    }

    /**
     * The car summary is the services screen, and it receives the same two records.
     */
    public void showCarSummary(DriverCar driverCar, CarInfo carInfo, TransitionType transition) {
        BaseFragment2 f = new ServicesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("driverCar", driverCar);
        bundle.putParcelable("carInfo", carInfo);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showDriverStatus(TransitionType transition) {
        showFragment(new DriverStatusFragment(), transition);
    }

    public void showReturnScreen(int back, TransitionType transition) {

        BaseFragment2 f = new ReturnFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("back", back);
        f.setArguments(bundle);
        showFragment(f, transition);
    }


    public void showWebRules(String url, int previousScreen, TransitionType transition) {

        BaseFragment2 f = new WebRulesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("previousScreen", previousScreen);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showWebRulesList(String url, int previousScreen, ArrayList<DrvAccount> accounts, ArrayList<DrvCurrency> currencies, ArrayList<CreditCard> creditCards, TransitionType transition) {

        BaseFragment2 f = new WebRulesListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putParcelableArrayList("accounts", accounts);
        bundle.putParcelableArrayList("currencies", currencies);
        bundle.putParcelableArrayList("creditCards", creditCards);
        bundle.putInt("previousScreen", previousScreen);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showWebRulesTab(String url, DrvAccount account, DrvCurrency currency, int tabNum, TransitionType transition) {

        BaseFragment2 f = new WebRulesFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putParcelable("account", account);
        bundle.putParcelable("currency", currency);
        bundle.putInt("tabNum", tabNum);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    /**
     * Adding a card inside the app needs JELLY_BEAN or newer. Older systems get a short toast and
     * no screen change.
     */
    public void showCardWeb(String url, int previousScreen, TransitionType transition) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            BaseFragment2 f = new CardWebFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("previousScreen", previousScreen);
            bundle.putString("url", url);
            f.setArguments(bundle);
            showFragment(f, transition);
        } else {

            Toast.makeText(this, "Добавление карты через приложение не доступно для вашей версии Android", Toast.LENGTH_SHORT).show();
        }

    }

    public void showParkingList(long carId, int back, TransitionType transition) {

        BaseFragment2 f = new ParkingListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id", carId);
        bundle.putInt("back", back);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showSign(Sign.Type sign, DriverProfile profile, TransitionType transition) {

        BaseFragment2 f = new SignFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("profile", profile);
        bundle.putSerializable("sign", sign);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    /**
     * The phone screen keeps the current fragment instance itself as backFragment, not a copy of
     * it.
     */
    public void showPhoneFromCountry(Country country, TransitionType transition) {
        BaseFragment2 phoneFragment = new PhoneFragment();
        phoneFragment.backFragment = currentFragment;
        Bundle bundle = new Bundle();
        bundle.putParcelable("resultCountry", country);
        phoneFragment.setArguments(bundle);
        showFragment(phoneFragment, transition);
    }

    /**
     * The email screen keeps the current fragment instance as backFragment in the same way.
     */
    public void showEmailScreen(int previousScreen, TransitionType transition) {
        BaseFragment2 emailFragment = new EmailFragment();
        emailFragment.backFragment = currentFragment;
        Bundle bundle = new Bundle();
        bundle.putInt("previousScreen", previousScreen);
        emailFragment.setArguments(bundle);
        showFragment(emailFragment, transition);
    }

    public void showDefaultCountryList(int previousScreen, TransitionType transition) {

        // A null list is passed, so CountryListFragment receives null under countryList and must
        // handle that case.
        showCountryList((ArrayList) null, previousScreen, transition);
    }

    public void showCountryList(ArrayList<Country> countryList, int previousScreen, TransitionType transition) {
        BaseFragment2 f = new CountryListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("countryList", countryList);
        bundle.putInt("previousScreen", previousScreen);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    /**
     * Looks for the saved profile whose id equals the current account id. With several matches the
     * last one wins. With no match, or no saved profiles, the PIN pager gets null under
     * previousUserProfile.
     */
    public void showCurrentProfile(TransitionType transition) {
        ArrayList<UserProfile> previousUserProfileList = ESTApp.instance.auth.getProfiles();
        int size = previousUserProfileList.size();
        UserProfile lastUserProfile = null;
        if (size > 0) {
            long currentAccountId = ESTApp.instance.getCurrentAccountId();
            for (UserProfile userProfile : previousUserProfileList) {
                if (userProfile.getId() == currentAccountId) {
                    lastUserProfile = userProfile;
                }
            }
        }
        showProfile(lastUserProfile, transition);
    }

    public void showProfile(UserProfile userProfile, TransitionType transition) {
        BaseFragment2 f = new PinCodePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("previousUserProfile", userProfile);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    /**
     * phoneWithoutCode is written only when non-null, so the fragment finds either a string or no
     * key.
     */
    public void showConfirmPhone(Country selectedCountry, String phoneWithoutCode, TransitionType transition) {
        ConfirmPhoneFragment f = new ConfirmPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("resultCountry", selectedCountry);
        if (phoneWithoutCode != null)
            bundle.putString("phoneWithoutCode", phoneWithoutCode);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showLetterSent(UserProfile profile, PersonFind personFind, TransitionType transition, int previousScreen) {
        LetterSentFragment letterSentFragment = new LetterSentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("previousScreen", previousScreen);
        if (profile != null)
            bundle.putParcelable("userProfile", profile);
        if (personFind != null)
            bundle.putParcelable("personFind", personFind);
        letterSentFragment.setArguments(bundle);
        showFragment(letterSentFragment, transition);
    }

    public void showWaitingForCall(String phoneToConfirm, String confirmationPhone, TransitionType transition) {
        WaitingForCallFragment waitingForCallFragment = new WaitingForCallFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneToConfirm", phoneToConfirm);
        bundle.putString("confirmationPhone", confirmationPhone);
        waitingForCallFragment.setArguments(bundle);
        showFragment(waitingForCallFragment, transition);
    }

    /**
     * The overloads fill in defaults: no profile, email mode (modeIsPhone false), no phone and no
     * country. wentFromSettings is unboxed by putBoolean, so it must not be null.
     */
    public void showLoginEmail(Boolean wentFromSettings, TransitionType transition) {
        showLoginEmail(null, wentFromSettings, transition);
    }

    public void showLoginEmail(UserProfile userProfile, Boolean wentFromSettings, TransitionType transition) {
        showLoginEmail(userProfile, wentFromSettings, false, null, null, transition);
    }

    public void showLoginEmail(UserProfile userProfile, Boolean wentFromSettings, boolean modeIsPhone, String phoneWithoutCode, Country selectedCountry, TransitionType transition) {
        LoginEmailFragment loginEmailFragment = new LoginEmailFragment();
        Bundle loginBundle = new Bundle();
        if (userProfile != null)
            loginBundle.putParcelable("userProfile", userProfile);
        if (selectedCountry != null)
            loginBundle.putParcelable("resultCountry", selectedCountry);
        loginBundle.putBoolean("modeIsPhone", modeIsPhone);
        if (phoneWithoutCode != null)
            loginBundle.putString("phoneWithoutCode", phoneWithoutCode);
        loginBundle.putBoolean("wentFromSettings", wentFromSettings);
        loginEmailFragment.setArguments(loginBundle);
        showFragment(loginEmailFragment, transition);
    }

    public void showLoginPass(PersonFind personFind, boolean wentFromSettings, TransitionType transition) {
        LoginPassFragment loginPassFragment = new LoginPassFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("personFind", personFind);
        bundle.putBoolean("wentFromSettings", wentFromSettings);
        loginPassFragment.setArguments(bundle);
        showFragment(loginPassFragment, transition);
    }

    /**
     * Always uses TransitionType.Next, so it opens as a pop-up while one is shown and otherwise
     * slides in as Standard.
     */
    public void showPasswordRegistration(String emailOrPhone, String description, Long orderId, boolean isPrevious, boolean isPhone) {

        showFragment(PasswordRegistrationFragment.newInstance(emailOrPhone, description, orderId, isPrevious, isPhone), TransitionType.Next);
    }

    /**
     * The recovery screens below share one pattern: userProfile and personFind are each added only
     * when non-null, so a fragment can tell which one it was given.
     */
    public void showRecoverySms(UserProfile userProfile, PersonFind personFind, TransitionType transition) {
        RecoverySmsFragment recoverySmsFragment = new RecoverySmsFragment();
        Bundle bundle = new Bundle();
        if (userProfile != null)
            bundle.putParcelable("userProfile", userProfile);
        if (personFind != null)
            bundle.putParcelable("personFind", personFind);
        recoverySmsFragment.setArguments(bundle);
        showFragment(recoverySmsFragment, transition);
    }

    public void showRecoverySmsSend(UserProfile userProfile, PersonFind personFind, TransitionType transition) {
        RecoverySmsSendFragment recoverySmsSendFragment = new RecoverySmsSendFragment();
        Bundle bundle = new Bundle();
        if (userProfile != null)
            bundle.putParcelable("userProfile", userProfile);
        if (personFind != null)
            bundle.putParcelable("personFind", personFind);
        recoverySmsSendFragment.setArguments(bundle);
        showFragment(recoverySmsSendFragment, transition);
    }

    public void showRecoveryByCode(UserProfile userProfile, PersonFind personFind, TransitionType transition) {
        RecoveryByCodeFragment recoveryByCodeFragment = new RecoveryByCodeFragment();
        Bundle bundle = new Bundle();
        if (userProfile != null)
            bundle.putParcelable("userProfile", userProfile);
        if (personFind != null)
            bundle.putParcelable("personFind", personFind);
        recoveryByCodeFragment.setArguments(bundle);
        showFragment(recoveryByCodeFragment, transition);
    }

    public void showRecoveryPassword(String code, UserProfile userProfile, PersonFind personFind, TransitionType transition) {
        RecoveryPasswordFragment recoveryPasswordFragment = new RecoveryPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        if (userProfile != null)
            bundle.putParcelable("userProfile", userProfile);
        if (personFind != null)
            bundle.putParcelable("personFind", personFind);
        recoveryPasswordFragment.setArguments(bundle);
        showFragment(recoveryPasswordFragment, transition);
    }

    /**
     * Activity results are passed on only to the fragment tagged
     * SocialIntegrationMain.SOCIAL_NETWORK_TAG, and only when it exists. Other fragments do not
     * receive results from here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag("SocialIntegrationMain.SOCIAL_NETWORK_TAG");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    // показ ютуб интро
    public void showYoutubeIntro(boolean lastScreenIsReferral, TransitionType transition) {

        if (offerPlaceFrame != null)
            offerPlaceFrame.setVisibility(View.GONE);

        YoutubeIntroFragment f = new YoutubeIntroFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("lastScreenIsReferral", lastScreenIsReferral);
        f.setArguments(bundle);

        showFragment(f, transition);
    }

    // показ ютуб видео
    public void showYoutubeVideo(boolean lastScreenIsReferral, TransitionType transition) {

        if (offerPlaceFrame != null)
            offerPlaceFrame.setVisibility(View.GONE);

        YoutubeVideoFragment f = new YoutubeVideoFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("lastScreenIsReferral", lastScreenIsReferral);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    // показ ютуб фрагмента
    public void showYoutubeScreen(boolean lastScreenIsReferral, int tabNum, TransitionType transition) {

        // Outcome by case: not coming from the referral screen, or YouTube unavailable, opens the
        // referral screen; video 1 unseen opens the intro; video 1 seen and video 2 unseen opens
        // the video screen; both seen opens the referral screen. This method only reads the
        // youtubeVideoStatus flags and never writes them.
        boolean youtubeIsAvailable = isYoutubeAvailable();
        // если последним был реферальный и юзер может открыть ютуб, то проверяем, смотрел ли раньше
        if (lastScreenIsReferral && youtubeIsAvailable) {
            SharedPreferences preferences = getSharedPreferences("youtubeVideoStatus", MODE_PRIVATE);
            boolean video1Showed = preferences.getBoolean("video1WasShown", false);
            boolean video2Showed = preferences.getBoolean("video2WasShown", false);

            // если ролик1 просмотрен
            if (video1Showed) {
                // если просмотрены оба, то направляем на основную страницу
                if (video2Showed)
                    showReferralNet(tabNum, transition);
                else
                    // первый просмотрен, второй нет - показываем второй
                    showYoutubeVideo(true, transition);
            } else {
                // если ролик1 не просмотрен, то показываем интро
                showYoutubeIntro(true, transition);
            }
        } else {
            // если нет, просто идем к реферальной
            showReferralNet(tabNum, transition);
        }
    }

    /**
     * Opens the referral screen only when the session holds both a refcode and its URL. If either
     * is null or empty, a long toast is shown and no transaction is made. Before the screen is
     * shown, the promo item is rebuilt from the same values.
     */
    private void showReferralNet(int tabNum, TransitionType transition) {

        ReferralNetFragment f = new ReferralNetFragment();
        // проверяем возможность получения рефкода
        UserSession etsSession = ESTApp.instance.session;
        String refcode = "";
        String refcodeURL = "";
        if (etsSession != null && etsSession.refcodeUrl != null &&
                etsSession.refcode != null) {
            refcodeURL = etsSession.refcodeUrl;
            refcode = etsSession.refcode;
        }
        // если нет рефкода, сообщаем об этом и не делаем транзакцию
        if (refcodeURL.equals("") || refcode.equals("")) {
            Toast.makeText(ESTActivity.this, "Не удается получить реферальный код", Toast.LENGTH_LONG).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("refcodeURL", refcodeURL);
            bundle.putString("refcode", refcode);
            bundle.putInt("tabNum", tabNum);
            f.setArguments(bundle);
            loadPromoItem();
            showFragment(f, transition);
            ESTApp.instance.sideMenu.selectItem(1);
        }
    }

    /**
     * Uses the same check as showReferralNet. Without both values, promoItem is left as it was, so
     * getPromoItem can still return null.
     */
    private void loadPromoItem() {
        // проверяем возможность получения рефкода
        UserSession etsSession = ESTApp.instance.session;
        String refcode = "";
        String refcodeUrl = "";
        if (etsSession != null && etsSession.refcodeUrl != null &&
                etsSession.refcode != null) {
            refcodeUrl = etsSession.refcodeUrl;
            refcode = etsSession.refcode;
        }
        // промо-элемент создается только при наличии рефкода
        if (!refcodeUrl.equals("") && !refcode.equals("")) {
            promoItem = new LandingContentState(refcode);
            Long userId = ESTApp.instance.getAccount().getUserId();
            // A user id of 0 counts as no user and is not copied into the promo item.
            if (!userId.equals(0L)) {
                promoItem.setUserId(userId.longValue());
            }
        }
    }

    /**
     * Builds the promo item on first use. Returns null while the session has no refcode.
     */
    public LandingContentState getPromoItem() {

        if (promoItem == null)
            loadPromoItem();
        return promoItem;
    }

    /** Drops the promo item; the next getPromoItem builds it again from the session's refcode. */
    public void clearPromoItem() {
        promoItem = null;
    }

    /**
     * These promo and landing screens build their arguments through the fragments' own newInstance
     * factories instead of a Bundle here.
     */
    public void showPromoCard(String image, String url, TransitionType transition) {

        showFragment(PromoCardFragment.newInstance(image, url), transition);
    }

    public void showBusinessCard(String image, String url, BusinessCardType type, TransitionType transition) {

        showFragment(BusinessCardSliderFragment.newInstance(image, url, type), transition);
    }

    public void showCardLanding(TransitionType transition) {

        showFragment(CardLandingFragment.newInstance(), transition);
    }

    public void showCountryScreen(int countryId, TransitionType transition) {

        showFragment(LandingContentFragment.newInstance(countryId), transition);
    }

    public void showOrganizationListDefault(TransitionType transition) {

        showOrganizationList(false, transition);
    }

    public void showOrganizationList(boolean wentFromOrganizationList, TransitionType transition) {
        OrganizationListFragment f = new OrganizationListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("wentFromOrganizationList", wentFromOrganizationList);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showLandingItem(int countryId, int itemId, TransitionType transition) {

        showFragment(LandingContentItemSliderFragment.newInstance(countryId, itemId), transition);
    }

    public void showRocket(TransitionType transition) {

        showFragment(new RocketFragment(), transition);
    }

    /**
     * The check list travels with its total commission as a float, plus the account and currency
     * it belongs to.
     */
    public void showChecks(ArrayList<CheckDetails> checks, float totalCommission, DrvAccount account, DrvCurrency currency, TransitionType transition) {
        BaseFragment2 f = new CheckListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("checks", checks);
        bundle.putFloat("totalCommission", totalCommission);
        bundle.putParcelable("account", account);
        bundle.putParcelable("currency", currency);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showMockCards(ArrayList<DrvAccount> accounts, ArrayList<DrvCurrency> currencies, ArrayList<CreditCard> creditCards, int previousScreen, TransitionType transition) {
        BaseFragment2 f = new MockCardsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("accounts", accounts);
        bundle.putParcelableArrayList("currencies", currencies);
        bundle.putParcelableArrayList("creditCards", creditCards);
        bundle.putInt("previousScreen", previousScreen);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    /**
     * When returning and YouTube is available, the intro opens with lastScreenIsReferral false and
     * with Next, ignoring the given transition. In every other case the SOS stub screen opens with
     * the given transition.
     */
    public void showSosMock(boolean returning, TransitionType transition) {
        boolean youtubeIsAvailable = isYoutubeAvailable();
        if (returning && youtubeIsAvailable) {

            showYoutubeIntro(false, TransitionType.Next);
        } else {
            showFragment(new SosMockFragment(), transition);
        }
    }

    /**
     * Without a card position, the currentCardPosition key is left out entirely.
     */
    public void showPayment(DrvAccount account, DrvCurrency currency, ArrayList<CreditCard> creditCards, TransitionType transition) {

        showPayment(account, currency, creditCards, null, transition);
    }

    public void showPayment(DrvAccount account, DrvCurrency currency, ArrayList<CreditCard> creditCards, Integer currentCardPos, TransitionType transition) {
        BaseFragment2 f = new PaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("account", account);
        bundle.putParcelable("currency", currency);
        bundle.putParcelableArrayList("creditCards", creditCards);
        if (currentCardPos != null)
            bundle.putInt("currentCardPosition", currentCardPos);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    /**
     * comissionSum is stored under the key sum; the card position is optional, as in showPayment.
     */
    public void showPaymentResult(DrvAccount account, DrvCurrency currency, float comissionSum, Integer currentCardPos, boolean paymentWasSuccessful, TransitionType transition) {
        BaseFragment2 f = new PaymentResultFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("account", account);
        bundle.putParcelable("currency", currency);
        bundle.putFloat("sum", comissionSum);
        if (currentCardPos != null)
            bundle.putInt("currentCardPosition", currentCardPos);
        bundle.putBoolean("paymentWasSuccessful", paymentWasSuccessful);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showReferralQr(String refcodeUrl, String referralCode, String myName, TransitionType transition) {

        showFragment(ReferralQrFragment.newInstance(refcodeUrl, referralCode, myName), transition);
    }

    /**
     * Shortcut with no profile, no settings flag and no phone; previousScreen is passed on as
     * fragmentCode.
     */
    public void showCountryCodes(ArrayList<Country> countryList, int previousScreen,
                                 TransitionType transition) {
        showCountryCodeSelect(countryList, null, null, null, previousScreen, transition);
    }

    public void showCountryCodeSelect(ArrayList<Country> countryList, UserProfile userProfile,
                                      Boolean wentFromSettings, String phoneWithoutCode,
                                      int fragmentCode, TransitionType transition) {

        SelectCountryCodeFragment f = new SelectCountryCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("countryList", countryList);
        if (userProfile != null)
            bundle.putParcelable("userProfile", userProfile);
        // A Boolean lets callers leave the flag unset. hasWentFromSettingsFlag tells the fragment
        // whether wentFromSettings was supplied at all.
        if (wentFromSettings != null) {
            bundle.putBoolean("hasWentFromSettingsFlag", true);
            bundle.putBoolean("wentFromSettings", wentFromSettings);
        }
        else
            bundle.putBoolean("hasWentFromSettingsFlag", false);

        // userProfile is written again here without a check, so the key is present even when the
        // value is null.
        bundle.putParcelable("userProfile", userProfile);
        if (phoneWithoutCode != null)
            bundle.putString("phoneWithoutCode", phoneWithoutCode);
        bundle.putInt("fragmentCode", fragmentCode);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    /**
     * Country selection with previous fragment code 1 and next fragment code 0.
     */
    public void showCountrySelect(ArrayList<Country> countryList, TransitionType transition) {
        showCountryPicker(countryList, 1, 0, transition);
    }

    public void showCountryPicker(ArrayList<Country> countryList, int prevFragCode, int nextFragCode,
                                  TransitionType transition) {

        SelectCountryFragment f = new SelectCountryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("nextFragmentCode", nextFragCode);
        bundle.putInt("prevFragmentCode", prevFragCode);
        bundle.putParcelableArrayList("countryList", countryList);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    /**
     * screenType is stored as its int code. driverCar is always written; carInfo, passport and
     * driverLicense only when present.
     */
    public void showDriverDocs(ArrayList<Country> countryList, DriverDocsFragment.ScreenType screenType,
                               DriverCar driverCar, CarInfo carInfo, Passport passport,
                               DriverLicense driverLicense, TransitionType transition) {
        DriverDocsFragment f = new DriverDocsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("countryList", countryList);
        bundle.putInt("screenType", screenType.getCode());
        bundle.putParcelable("driverCar", driverCar);
        if (carInfo != null)
            bundle.putParcelable("carInfo", carInfo);
        if (passport != null)
            bundle.putParcelable("passport", passport);
        if (driverLicense != null)
            bundle.putParcelable("driverLicense", driverLicense);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showCitySelect(ArrayList<City> cityList, int prevFragCode, int nextFragCode, TransitionType transition) {

        SelectCityFragment f = new SelectCityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("nextFragmentCode", nextFragCode);
        bundle.putInt("prevFragmentCode", prevFragCode);
        bundle.putParcelableArrayList("cityList", cityList);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showSupport(TransitionType transition) {

        showFragment(new SupportFragment(), transition);
    }

    public void showLogout(TransitionType transition) {

        showFragment(new LogoutFragment(), transition);
    }

    // показ загрузчика организаций
    public void showOrganizationsLoader(TransitionType transition) {

        // A null list makes showOrganizations load the list itself.
        showOrganizations((ArrayList) null, false, false, transition);
    }

    /**
     * Decides what follows choosing an organization. With a list: none leads to the organization
     * list for a registered account, or to the cards screen otherwise; exactly one is selected at
     * once, home opens and the side menu opens after 800 ms; more than one goes through
     * showOrganizationsFiltered. Without a list, the same rules run on a list loaded for the
     * signed-in profile. With no profile, a country must be picked first.
     */
    public void showOrganizations(final ArrayList<Organization> organizationList,
                                  final boolean wentFromSettings,
                                  final boolean openSideMenuAfterSelection,
                                  final TransitionType transition) {

        if (organizationList != null) {

            if (organizationList.size() == 0) {

                if (ESTApp.instance.getAccount().isRegistered()) {

                    showOrganizationListDefault(transition);
                } else showCreditCards(TransitionType.Next, true, false);

            } else if (organizationList.size() == 1) {

                ESTApp.instance.selectOrganization(organizationList.get(0));
                showHomeScreen(TransitionType.Next);
                ESTApp.instance.sideMenu.openDelayed(800);
            } else {

                showOrganizationsFiltered(wentFromSettings, organizationList, false, openSideMenuAfterSelection, transition);
            }
        } else if (ESTApp.instance.auth.getProfile() != null) {

            ESTApp.instance.auth.loadOrganizations(new OrganizationsCallback() {
                @Override
                public void onOrganizationsLoaded(ArrayList<Organization> list) {

                    if (list.size() == 0) {

                        if (ESTApp.instance.getAccount().isRegistered()) {

                            showOrganizationListDefault(transition);
                        } else showCreditCards(TransitionType.Next, true, false);

                    } else if (list.size() == 1) {

                        ESTApp.instance.selectOrganization(list.get(0));
                        showHomeScreen(TransitionType.Next);
                        ESTApp.instance.sideMenu.openDelayed(800);
                    } else {

                        showOrganizationsFiltered(wentFromSettings, list, false, openSideMenuAfterSelection, transition);
                    }
                }

                // Updates skip the size rules and go straight to filtered selection, even for
                // lists of zero or one.
                @Override
                public void onOrganizationsUpdated(ArrayList<Organization> list) {

                    showOrganizationsFiltered(wentFromSettings, list, false, openSideMenuAfterSelection, transition);
                }

                // onStart shows the same header error text as onError; onError also adds a long
                // toast.
                @Override
                public void onStart() {

                    showHeaderError("Выбранный город не поддерживается");
                }

                @Override
                public void onError(APIError error) {
                    showHeaderError("Выбранный город не поддерживается");
                    Toast.makeText(getBaseContext(), "Ошибка получения организаций", Toast.LENGTH_LONG).show();
                }
            });

        } else {

            ESTApp.instance.auth.loadCountriesList(new CountriesListCallback() {
                @Override
                public void onCountriesLoaded(ArrayList<Country> countryList) {

                    // Opens the country picker with previous and next codes 1 and a Standard
                    // transition, whatever transition was passed in.
                    showCountryPicker(countryList, 1, 1, TransitionType.Standard);
                }

                @Override
                public void onEmpty() {

                    Toast.makeText(getBaseContext(), "Ошибка получения списка стран", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    // фильтрация организаций
    public void showOrganizationsFiltered(boolean wentFromSettings,
                                          ArrayList<Organization> organizationList,
                                          boolean wentFromOrganizationSelect,
                                          boolean openSideMenuAfterSelection,
                                          TransitionType transition) {

        // если пришел из настроек, пытаемся автоматом выбрать сохраненную организацию
        if (wentFromSettings && ESTApp.instance.auth.getProfile() != null) {

            long userId = ESTApp.instance.auth.getProfile().getId();
            // Looks up the organization id saved for this user. If the list holds an organization
            // with that id (the last match wins), it is selected as a single-entry list would be;
            // otherwise the selection screen opens.
            Long orgaizationId = ESTApp.instance.getOrganizationId(userId);

            if (orgaizationId != null) {

                Organization organization = null;

                for (Organization org : organizationList) {
                    if (org.getId() == orgaizationId.longValue())
                        organization = org;
                }

                if (organization != null) {

                    ESTApp.instance.selectOrganization(organization);
                    showHomeScreen(TransitionType.Next);
                    ESTApp.instance.sideMenu.openDelayed(800);
                } else {

                    showOrganizationSelect(organizationList, wentFromOrganizationSelect, openSideMenuAfterSelection, transition);
                }
            } else {

                showOrganizationSelect(organizationList, wentFromOrganizationSelect, openSideMenuAfterSelection, transition);
            }
        } else

            showOrganizationSelect(organizationList, wentFromOrganizationSelect, openSideMenuAfterSelection, transition);
    }

    /**
     * showOrganizationsFiltered passes its wentFromOrganizationSelect argument into this
     * parameter, so the fragment's wentFromSettings key carries that value.
     */
    public void showOrganizationSelect(final ArrayList<Organization> organizationList,
                                       final boolean wentFromSettings,
                                       final boolean openSideMenuAfterSelection,
                                       final TransitionType transition) {
        OrganizationSelectFragment f = new OrganizationSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("openSideMenuAfterSelection", openSideMenuAfterSelection);
        bundle.putBoolean("wentFromSettings", wentFromSettings);
        bundle.putParcelableArrayList("organizations", organizationList);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showNavigators(ArrayList<ExternalNavigator> navigators, TransitionType transition) {
        NavigatorListFragment f = new NavigatorListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("navigators", navigators);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showNavigationPoints(ArrayList<NavigationAddress> addresses, int previousScreen, TransitionType transition) {
        ExternalNavigationPointFragment f = new ExternalNavigationPointFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("addresses", addresses);
        bundle.putInt("previousScreen", previousScreen);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showListScreen(int lType, TransitionType transition) {

        BaseFragment2 f = new ListScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("lType", lType);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showTutorial(TransitionType transition) {

        showFragment(new TutorialFragment(), transition);
    }

    /**
     * A null order opens nothing. Type 0 shows a single order view and any other type shows the
     * slider. Both get closeAlways, the order as a Serializable, and the given backFragment.
     */
    public void showOrderView(JsonRecord order, BaseFragment2 backFragment, int closeAlways, TransitionType transition) {

        if (order == null)
            return;

        if (order.getType() == 0) {

            BaseFragment2 f = new OrderViewFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("closeAlways", closeAlways);
            bundle.putSerializable("order", order);
            f.backFragment = backFragment;
            f.setArguments(bundle);
            showFragment(f, transition);

        } else {

            BaseFragment2 f = new OrderListSliderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("closeAlways", closeAlways);
            bundle.putSerializable("order", order);
            f.backFragment = backFragment;
            f.setArguments(bundle);
            showFragment(f, transition);
        }
    }

    // отображение фрагмента заказа
    public void showWorkOrderStep1(TransitionType transition) {

        // Skipped when step 1 is already the current screen, so repeated order state messages do
        // not recreate it.
        if (!(currentFragment != null && currentFragment instanceof WorkOrderStep1Fragment)) {

            BaseFragment2 f = new WorkOrderStep1Fragment();
            f.setArguments(new Bundle());
            showFragment(f, transition);
        }
    }

    // отображение фрагмента заказа назначен
    public void showWorkOrderStep2(TransitionType transition) {

        // The same guard for step 2.
        if (!(currentFragment != null && currentFragment instanceof WorkOrderStep2Fragment)) {

            BaseFragment2 f = new WorkOrderStep2Fragment();
            f.setArguments(new Bundle());
            showFragment(f, transition);
        }
    }

    // отображение стартового фрагмента
    public void showSplash(TransitionType transition, boolean wentFromSplash) {

        SplashFragment f = new SplashFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("wentFromSplash", wentFromSplash);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    // отображение таксометра
    public void showTaxometer(int type, TransitionType transition) {

        // The same guard for the taxometer. A running taxometer is kept even when the requested
        // type differs.
        if (!(currentFragment != null && currentFragment instanceof FTaxometr)) {

            BaseFragment2 f = new FTaxometr();
            Bundle bundle = new Bundle();
            bundle.putInt("activityMode", type);
            f.setArguments(bundle);
            showFragment(f, transition);
        }
    }

    // отображение результата расчета стоимости маршрута
    public void showCheckResult(CalcResult result, CalcResult tariff2Result, int mode, boolean fromQuick, TransitionType transition) {

        // result2 is present in the arguments only when a second tariff result is given.
        BaseFragment2 f = new CheckResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", result);

        if (tariff2Result != null)
            bundle.putSerializable("result2", tariff2Result);

        bundle.putInt("activityMode", mode);
        bundle.putBoolean("quickShow", fromQuick);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    // отображение результата расчета стоимости маршрута
    public void showCheckResult2(CalcResult result, CalcResult tariff2Result, int mode, boolean fromQuick, TransitionType transition) {

        BaseFragment2 f = new CheckResultFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", result);

        if (tariff2Result != null)
            bundle.putSerializable("result2", tariff2Result);

        bundle.putInt("activityMode", mode);
        bundle.putBoolean("quickShow", fromQuick);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showCheckCorrect2(final CalcResult result, int mode, TransitionType transition) {

        BaseFragment2 cf2 = new CheckCorrectFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", result);
        bundle.putInt("activityMode", mode);
        cf2.setArguments(bundle);
        showFragment(cf2, transition);
    }

    public void showCheckCorrect(final CalcResult result, CalcResult tariff2Result, int mode, TransitionType transition) {

        BaseFragment2 cf = new CheckCorrectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", result);

        if (tariff2Result != null)
            bundle.putSerializable("result2", tariff2Result);

        bundle.putInt("activityMode", mode);
        cf.setArguments(bundle);
        showFragment(cf, transition);
    }

    public void showTarifList(boolean wentFromSettings, TransitionType transition) {

        TarifListFragment f = new TarifListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("wentFromSettings", wentFromSettings);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    // отображение редактора тарифа
    public void showTarifEdit(int mode, TransitionType transition) {
        // The mode is stored under the key n.
        BaseFragment2 f = new TarifEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("n", mode);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    // отображение списка смен
    public void showShiftList(TransitionType transition) {

        showFragment(new ShiftListFragment(), transition);
    }

    // отображение смены
    public void showShift(Shift shift, TransitionType transition) {

        BaseFragment2 f = new ViewShiftFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("shift", shift);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    public void showAccounts(ArrayList<DrvAccount> accounts, ArrayList<DrvCurrency> currencies, ArrayList<CreditCard> creditCards, TransitionType transition) {
        showAccounts(accounts, currencies, creditCards, null, transition);
    }

    /**
     * currentAccount is optional. Side menu item -1 is marked after the screen is requested.
     */
    public void showAccounts(ArrayList<DrvAccount> accounts, ArrayList<DrvCurrency> currencies, ArrayList<CreditCard> creditCards, DrvAccount currentAccount, TransitionType transition) {

        BaseFragment2 f = new AccountsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("accounts", accounts);
        bundle.putParcelableArrayList("currencies", currencies);
        bundle.putParcelableArrayList("creditCards", creditCards);
        if (currentAccount != null)
            bundle.putParcelable("currentAccount", currentAccount);
        f.setArguments(bundle);
        showFragment(f, transition);
        ESTApp.instance.sideMenu.selectItem(-1);
    }


    /**
     * forDriver marks side menu item -3, otherwise -2, before the screen is requested.
     */
    public void showLevels(boolean forDriver, TransitionType transition) {
        if (forDriver)
            ESTApp.instance.sideMenu.selectItem(-3);
        else
            ESTApp.instance.sideMenu.selectItem(-2);

        showFragment(LevelsFragment.newInstance(forDriver), transition);
    }

    // карта
    public void showMapFragment2(TransitionType transition) {

        showFragment(new MapFragment2(), transition);
    }

    public void showSoundSelect(int screenType, TransitionType transition) {
        SoundSelectFragment f = new SoundSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("selectSoundScreenType", screenType);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    // показ отзыва
    @Deprecated
    public void showFeedback(BaseFragment2 backFragment, TransitionType transition) {

        FeedbackFragment f = new FeedbackFragment();
        f.backFragment = backFragment;
        showFragment(f, transition);
    }

    // показ списка касс
    public void showCashList(BaseFragment2 target, TransitionType transition) {

        // CashListFragment gets its target through backTarget2, not backFragment.
        CashListFragment f = new CashListFragment();
        f.backTarget2 = target;
        showFragment(f, transition);
    }

    // показ info-фрагмента
    public void showInfo(TransitionType transition) {

        showFragment(new InfoFragment(), transition);
    }

    // карта маршрута из файла
    public void showMapRouteFile(String fileName, TransitionType transition) {

        // The file-based route keeps the current fragment instance as its back target. The
        // bounds-based variant below sets no back target.
        BaseFragment2 f = new MapRouteFragment();
        f.backFragment = currentFragment;
        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    // карта маршрута по границам
    public void showMapRoute(float minLat, float maxLat, float minLon, float maxLon, TransitionType transition) {

        BaseFragment2 f = new MapRouteFragment();
        Bundle bundle = new Bundle();

        bundle.putFloat("minLat", minLat);
        bundle.putFloat("maxLat", maxLat);
        bundle.putFloat("minLon", minLon);
        bundle.putFloat("maxLon", maxLon);

        f.setArguments(bundle);
        showFragment(f, transition);
    }

    // список смен
    public void showShifts(TransitionType transition) {

        showFragment(new ShiftsFragment(), transition);
    }

    // показ фрагмента звонка на номер телефона
    public void showPhoneCall(String phone, TransitionType transition) {

        BaseFragment2 f = new PhoneCallFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        f.setArguments(bundle);
        showFragment(f, transition);
    }

    // операция
    public void showOperation(int operation, long param1, String param2, BaseFragment2 backFragment, TransitionType transition) {

        // param2 is written even when null, and backFragment is set after the arguments.
        BaseFragment2 f = new OperationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("operation", operation);
        bundle.putLong("param1", param1);
        bundle.putString("param2", param2);
        f.setArguments(bundle);
        f.backFragment = backFragment;
        showFragment(f, transition);
    }

    // карта
    public void showMap(BaseFragment2 backFragment, TransitionType transition) {

        MapFragment f = new MapFragment();
        f.backFragment = backFragment;
        showFragment(f, transition);
    }

    // проверка возможности открыть ютуб
    private boolean isYoutubeAvailable() {
        // Only a user-recoverable result counts as unavailable. Success and any other result
        // return true.
        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getBaseContext());
        return !result.isUserRecoverableError();
    }

    // показ выбора языка
    @Deprecated
    public void showLanguageSelect(TransitionType transition) {

        LanguageFragment f = new LanguageFragment();
        try {
            // Covers a null currentFragment as well as a failing copy; in both cases
            // backFragment is null.
            f.backFragment = currentFragment.copy();
        } catch (Exception ex) {
            f.backFragment = null;
        }
        showFragment(f, transition);
    }

    @Override
    public void onDestroy() {

        Log.w("onDestroy", "onDestroy");
        e.b(this);
        super.onDestroy();
    }

    public void applyNightMode() {

        // Night mode only toggles a cover view over the layout. The flag is read from the params
        // preferences on each call; the brightness menu writes the same key and then calls this
        // again.
        boolean night = getSharedPreferences("params", MODE_PRIVATE).getBoolean("nightmode", false);

        FrameLayout fl = (FrameLayout) findViewById(R.id.flNightCover);
        if (fl != null)
            fl.setVisibility(night ? View.VISIBLE : View.GONE);
    }

    public void applyBackground() {

        // Primitive graphic mode replaces the tiled drawable with a flat opaque colour. The
        // graphics menu entries call this again after switching mode.
        View rootLayout = findViewById(R.id.flTop);
        if (rootLayout != null) {

            if (!GraphicMode.isPrimitiveGraphic())
                rootLayout.setBackgroundResource(R.drawable.bg_tiled);
            else
                rootLayout.setBackgroundColor(0xFF1F242B);
        }
    }

    /**
     * Turns a scroll gesture into at most one horizontal swipe. Vertical travel must stay under a
     * fifth of the window height, and the side menu must allow swipes. Horizontal travel must
     * exceed a third of the width, or a sixth when the window is wider than tall. For example, a
     * 1080x1920 window needs over 360 px across with under 384 px vertical; a 1920x1080 window
     * needs over 320 px with under 216 px.
     */
    void handleSwipe(MotionEvent e1, MotionEvent e2) {

        float downX = e1.getRawX();
        float upX = e2.getRawX();
        float downY = e1.getRawY();
        float upY = e2.getRawY();

        int fullWidth = getWindow().getDecorView().getWidth();
        int fullHeight = getWindow().getDecorView().getHeight();

        int min_dx = fullWidth / 3;

        // в ландшафтной ориентации достаточно вдвое меньшего смещения
        if (fullWidth > fullHeight)
            min_dx = fullWidth / 6;

        int min_dy = fullHeight / 5;

        int diffY = (int) (upY - downY);
        if (diffY < 0)
            diffY = -diffY;

        if (diffY < min_dy && ESTApp.instance.sideMenu.swipeEnabled) {

            // Left to right
            if (upX - downX > min_dx && !swipeHandled) {
                swipeHandled = true;
                try {

                    // A visible message absorbs a rightward swipe by clicking its second button.
                    // Exceptions from either path are swallowed.
                    if (isMessageVisible()) {
                        clickMessageButton2();
                    } else {
                        if (currentFragment != null)
                            currentFragment.onSwipeRight();
                    }
                } catch (Exception ignored) {
                }
            }

            // Right to left
            if (downX - upX > min_dx && !swipeHandled) {
                swipeHandled = true;
                // The leftward swipe has no message check and no exception guard.
                if (currentFragment != null)
                    currentFragment.onSwipeLeft();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // ACTION_UP ends the gesture, so the next gesture may fire a swipe again. The detector
        // sees every event but its result is ignored, so normal dispatch still delivers every
        // touch to the views.
        if (event.getAction() == MotionEvent.ACTION_UP)
            swipeHandled = false;

        gestureDetector.onTouchEvent(event);

        return super.dispatchTouchEvent(event);
    }

    private void setupGestures() {

        // onScroll fires repeatedly while the finger moves, so a swipe triggers as soon as travel
        // passes the threshold, not on release. Events with a null e1 are skipped.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                if (e1 != null && e2 != null)
                    handleSwipe(e1, e2);

                return true;
            }
        });
    }

    /**
     * The first call shows a toast and arms exitPending for 3500 ms; a second call inside that
     * window cancels the reset and finishes. Presses at 0 ms and 2000 ms exit. Presses at 0 ms and
     * 4000 ms only show the toast twice.
     */
    public void handleExit() {

        if (exitPending) {
            exitPending = false;
            exitHandler.removeCallbacks(exitResetTask);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.main_exit_message), Toast.LENGTH_LONG).show();
            exitPending = true;
            exitHandler.postDelayed(exitResetTask, 3500);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken in priority order and consumed on every path. A visible progress curtain
        // blocks it, an open inline menu closes, and a visible message clicks its second button.
        // Otherwise it goes to the pop-up, the drawer or the current fragment. A
        // NullPointerException on that last step is caught, and the key still counts as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isProgressVisible()) {

                return true;
            }
            if (isSideMenuVisible()) {

                hideSideMenu();
                return true;
            }
            if (isMessageVisible()) {

                clickMessageButton2();
                return true;
            }
            try {
                SideMenuDrawer drawer = ESTApp.instance.sideMenu.drawer;
                if (popUpShowing)
                    popUpFragment.onBackPressed();
                else {
                    // When drawer.isDrawerOpen(3) holds, back closes the side menu instead of reaching the
                    // current fragment.
                    if (drawer.isDrawerOpen(3))
                        ESTApp.instance.sideMenu.close();
                    else
                        currentFragment.onBackPressed();
                }
            } catch (NullPointerException ex) {
                e.a(this, ex);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            // The menu key toggles the inline action menu.
            if (isSideMenuVisible())
                hideSideMenu();
            else
                showMainMenu();

            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * These static flags on several fragments outlive the activity. finish clears them here, so a
     * later launch starts with every flag false.
     */
    public void resetFlags() {

        // список флагов
        AlertFragment.isShown = false;
        NoticeFragment.isShown = false;
        SosMockFragment.released = false;
        BannerFragment.isShown = false;
        MockAlertFragment.isShown = false;
        CurrentOrderFragment.mockLayoutHidden = false;
        OrdersPreLaunchFragment.released = false;
    }

    // показ ошибки связи
    public void showConnectionError() {

        // Posts to the UI thread, so network callbacks on any thread can call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ESTActivity.this, getString(R.string.da_connectionerror), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showToast(final String text) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ESTActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A message starting with ORA- is replaced by defaultMessage when one is given; with
     * defaultMessage null the text is shown unchanged. If the dialog cannot be shown, the same
     * text falls back to a long toast, and any failure of that toast is caught too.
     */
    public void showResultDialog(final ApiResponse response, final String defaultMessage) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errText = response.getMessage();
                if (defaultMessage != null && errText.startsWith("ORA-"))
                    errText = defaultMessage;
                try {
                    DialogHelper.showMessage(-2, R.string.error, errText, android.R.string.ok, null);
                } catch (Exception ex) {
                    e.a(ESTActivity.this, ex);
                    try {
                        Toast.makeText(ESTActivity.this, getString(R.string.error) + ". " + errText, Toast.LENGTH_LONG).show();
                    } catch (Exception ex2) {
                        e.a(ESTActivity.this, ex2);
                    }
                }
            }
        });
    }

    public void checkPromo() {

        // Due once the account's launch count reaches 6 (5 is not enough) and this activity
        // instance has not shown it yet. It opens as a pop-up over the current screen.
        if (ESTApp.instance.getAccount().getLaunchCount() >= 6 && !isPromoShown()) {

            showFragment(DriverRateFragment.newInstance(), TransitionType.PopUpStandard);
            setPromoShown(true);
        }
    }

    public boolean isPromoShown() {

        return promoShown;
    }

    public void setPromoShown(boolean promoShown) {

        this.promoShown = promoShown;
    }

    /**
     * Handles session messages by their what code. Code 18 first moves the car of a current type 1
     * order on the map. The visible fragment then gets every message, with its exceptions ignored.
     * If there is no visible fragment the method stops, and the codes below are not acted on.
     */
    public synchronized void handleMessage(Message msg) {

        if (msg.what == 18) {
            JsonRecord order = ESTApp.instance.session.orders.current;
            if (order != null && order.getType() == 1) {
                OrderCar car = order.getCar();
                if (car != null && ESTApp.instance.mapController != null)
                    ESTApp.instance.mapController.showCar(car, order.getPointFrom(), order.getPointTo());
            }
        }

        // получение видимого фрагмента
        BaseFragment2 visible = getVisibleFragment();
        if (visible == null)
            return;

        try {
            visible.handleMessage(msg);
        } catch (Exception ignored) {
        }

        // Codes 8 and 9 change screens only when the fragment's mask has bit 1 or bit 2: a mask of
        // 3 lets both through, a mask of 2 only driver state. Codes 23 to 25 redraw the offer
        // block on the UI thread, and 26 resets the session's offers.
        if (msg.what == 8) {
            if ((visible.getMessageMask() & 1) == 1)
                handleOrderState();
        } else if (msg.what == 9) {
            if ((visible.getMessageMask() & 2) == 2)
                handleDriverState();
        } else if (msg.what == 23) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showOrderOffer();
                }
            });
        } else if (msg.what == 24) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOfferState(2);
                }
            });
        } else if (msg.what == 25) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOfferState(0);
                }
            });
        } else if (msg.what == 26) {

            ESTApp.instance.session.offers.reset();
        }
    }

    @Override
    public void finish() {

        // finish clears the fragment flags, sends SessionRequest(0) when an api exists, and shuts
        // the application down before the normal finish.
        resetFlags();

        ApiService api = ESTApp.instance.api;
        if (api != null)
            api.send(new SessionRequest(0), null);

        ((ESTApp) this.getApplication()).shutdown();
        super.finish();
    }

    // показ экрана по состоянию текущего заказа
    public void handleOrderState() {

        // Maps the current order's state through OrderFormat.toState. States 2 and 4 open step 1,
        // states 3 and 7 open step 2, and any other value opens the taxometer in mode 1 without
        // animation. A missing order or state leaves the screen unchanged.
        JsonRecord record = ESTApp.instance.session.orders.current;

        if (record == null)
            return;

        if (record.getState() != null) {
            int nativeOrderState = OrderFormat.toState(record.getState());

            switch (nativeOrderState) {
                case 2:
                case 4:
                    showWorkOrderStep1(TransitionType.Standard);
                    break;
                case 3:
                case 7:
                    showWorkOrderStep2(TransitionType.Standard);
                    break;
                default:
                    showTaxometer(1, TransitionType.NoAnimation);
                    break;
            }
        }
    }

    // обработка состояния водителя из главного цикла
    public void handleDriverState() {

        // Runs only while no order is in progress, and first puts the map in free mode. Parking id
        // -2 leads home. Otherwise it goes home only when the car id is non-zero and the car is in
        // the list with status 1. Status 2, any other status, or a missing car all lead to car
        // selection.
        UserSession etsSession = ESTApp.instance.session;

        // если водитель выполняет заказ, то не обрабатываем
        if (etsSession.orders.current != null)
            return;

        ESTApp.instance.mapController.setMode(est.driver.map.MapController.MODE_FREE);

        if (etsSession.driverState.getParkingId() != -2) {

            // ищем текущую машину в списке машин
            long driverCarId = etsSession.driverState.getCarId();
            Car2 car = etsSession.cars.findCar(driverCarId);

            if (driverCarId != 0 && car != null) {

                if (car.getStatus() == 1) showHomeScreen(TransitionType.Standard);

                else if (car.getStatus() == 2) showCarSelection();

                else showCarSelection();
            }
            else showCarSelection();
        }

        else showHomeScreen(TransitionType.Standard);
    }

    // показ выбора авто
    public void showCarSelection() {

        // Needs both the session and the api; without either it returns with no effect.
        UserSession etsSession = ESTApp.instance.session;
        if (etsSession == null) return;

        ApiService api = ESTApp.instance.api;
        if (api == null) return;

        int parking = ESTApp.instance.session.driverState.getParkingId();
        Long carId = api.getSelectedCarId();

        if (carId != null) {

            // если выбор авто возможен
            if (parking == -2 && etsSession.availableCars.getList().size() > 1) {

                // With parking -2 and more than one available car, the driver chooses on operation
                // screen 0, seeded with the selected car id. Otherwise the parking request below
                // is sent directly.
                showOperation(0, carId.longValue(), "", null, TransitionType.Standard);
                return;
            }

            // запрос на вход в выбранную машину
            SetParkingCommand request = new SetParkingCommand(carId);

            // The progress curtain stays up until a response or an error arrives.
            showProgress();
            api.send(request, new RequestCallback() {

                @Override
                public void onResponse(ApiResponse response) {

                    hideProgress();

                    if (response.getStatus() == 0) {
                        String errText = response.getMessage();
                        // One exact server message gets a prompt whose button opens the cards
                        // pager on tab 1; other failures get the result dialog. Success goes home
                        // unless home is already current.
                        if (errText.equals("Нет доступных машин")) {
                            DialogHelper.showPrompt(0, "",
                                    "У вас не добавлен автомобиль", "Добавить", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            showDriverCardsScreen(1, TransitionType.Standard);
                                        }
                                    }
                            );
                        } else {
                            showResultDialog(response, null);
                        }
                    } else if (!(currentFragment instanceof HomeFragment))
                        showHomeScreen(TransitionType.Standard);
                }

                @Override
                public void onError() {

                    hideProgress();
                    showConnectionError();
                }
            });
        } else {

            Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fragment whose transaction failed is retried here. onResumeFragments runs after
        // onResume and retries again if this attempt also failed.
        if (pendingFragment != null)
            showFragment(pendingFragment, TransitionType.NoAnimation);

        // Then the monitor resumes, any remembered progress text is shown again, and the offer
        // block is rebuilt from the current offer state.
        ESTApp.instance.monitor.resume();
        restoreProgress();
        showOrderOffer();
    }

    @Override
    protected void onResumeFragments() {

        super.onResumeFragments();

        if (pendingFragment != null)
            showFragment(pendingFragment, TransitionType.NoAnimation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The message overlay is hidden on every pause, so it does not survive one.
        hideMessage();

    }

    /**
     * Updates the local filter mode, then sends setting 1022 with the command text. cmd must be a
     * decimal integer: "1" gives mode 1, while text like "on" throws before anything is sent. The
     * response is ignored; only a connection error is shown.
     */
    public void sendCommand(String cmd) {

        SettingRequest req = new SettingRequest(1022L, cmd);
        ESTApp.instance.filterSettings.setMode(Integer.parseInt(cmd, 10));

        ESTApp.instance.api.send(req, new RequestCallback() {

            @Override
            public void onError() {

                showConnectionError();
            }

            @Override
            public void onResponse(ApiResponse response) {

            }
        });
    }

    /**
     * Switches the session currency by index and refreshes the current fragment. Failures,
     * including a null fragment, are caught.
     */
    public void selectTab(int tabNum) {

        try {
            ESTApp.instance.session.setCurrency(tabNum);
            currentFragment.refresh();
        } catch (Exception ex) {
            e.a(this, ex);
        }
    }

    /**
     * With no fragment to show, home opens with a Back transition.
     */
    public void showFragmentOrBack(BaseFragment2 f, TransitionType transition) {
        if (f != null)
            showFragment(f, transition);
        else
            showHomeScreen(TransitionType.Back);
    }

    public BaseFragment2 getCurrentFragment() {

        return currentFragment;
    }

    // если текущего фрагмента нет, видимым считается ожидающий
    public BaseFragment2 getVisibleFragment() {

        return currentFragment == null ? pendingFragment : currentFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a configuration change, the current fragment may supply a replacement through
        // createTabInstance. Null keeps it as it is; otherwise the replacement is shown without
        // animation.
        super.onConfigurationChanged(newConfig);
        ESTApp.instance.screenHelper.refresh();

        if (currentFragment == null) return;
        BaseFragment2 newInstance = currentFragment.createTabInstance();
        if (newInstance != null)
            showFragment(newInstance, TransitionType.NoAnimation);
    }

    /**
     * Shows the confirmation at most once per order, but confirmShown is set only when the driver
     * taps the look button. Dismissing leaves it false, so a later call shows the dialog again.
     * The look button opens the order view with a copy of the current fragment as back target and
     * closeAlways 1.
     */
    public void showOrderConfirm(final JsonRecord order) {

        if (order.confirmShown)
            return;

        ESTApp.instance.signal(1);
        try {
            DialogHelper.showDialog(-1, ESTApp.instance.getString(R.string.ahtung),
                    getString(R.string.a_conf_order) + " \"" + order.getFrom().getName() + "\"",
                    getString(R.string.a_look), new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            order.confirmShown = true;
                            showOrderView(order, currentFragment != null ? currentFragment.copy() : null, 1, TransitionType.Standard);
                        }
                    }, null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
        } catch (Exception ex) {
            e.a(this, ex);
        }
    }

    /**
     * Sends CarSelectRequest with the progress curtain up. A failed status shows the result
     * dialog. Whatever the status, an order view, order slider or operation screen then closes
     * through its own onBackPressed.
     */
    public void selectCar(String parkingId, long carId) {

        CarSelectRequest request = new CarSelectRequest(parkingId, carId);

        showProgress();
        ESTApp.instance.api.send(request, new RequestCallback() {

            @Override
            public void onError() {

                hideProgress();
                showConnectionError();
            }

            @Override
            public void onResponse(ApiResponse response) {

                hideProgress();

                if (response.getStatus() == 0)
                    showResultDialog(response, null);

                try {
                    if (currentFragment instanceof OrderViewFragment || currentFragment instanceof OrderListSliderFragment || currentFragment instanceof OperationFragment) {
                        currentFragment.onBackPressed();
                    }
                } catch (Exception ex) {
                    e.a(ESTActivity.this, ex);
                }
            }
        });
    }

    public void showProgress() {
        showProgressText("" + getText(R.string.enter_progress));
    }

    /**
     * Changes views directly, so it must run on the UI thread. The text is remembered so
     * restoreProgress can show it again.
     */
    public void showProgressText(String text) {
        progressMessage = text;
        (findViewById(R.id.flProgress)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tvProgressText)).setText(text);
    }

    public void restoreProgress() {
        if (progressMessage != null)
            showProgressText(progressMessage);
    }

    /**
     * Clears the remembered text at once but hides the view on the UI thread, so any thread may
     * call it.
     */
    public void hideProgress() {
        progressMessage = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    (findViewById(R.id.flProgress)).setVisibility(View.GONE);
                } catch (Exception ex) {
                    e.a(ESTActivity.this, ex);
                }
            }
        });
    }

    public boolean isProgressVisible() {

        return findViewById(R.id.flProgress).getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("anddr", "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // Saves the current initTime so onCreate can tell whether the saved screen belongs to this
        // run.
        long initTime = ESTApp.instance.getPreferences().getLong("initTime", 0);
        outState.putLong("initTime", initTime);
    }

    boolean isSideMenuVisible() {
        return sideMenuFrame.getVisibility() == View.VISIBLE;
    }

    public void hideSideMenu() {

        // Rows are removed when the menu hides, so every showMenu starts from an empty list.
        sideMenuList.removeAllViews();
        sideMenuFrame.setVisibility(View.GONE);
    }

    /**
     * Builds the action menu tree and shows its top level. The top level holds about and settings.
     * Settings holds filter (only while connected and with a driver state), graphics, currency,
     * brightness and language. The current fragment then adds its own items; a failure there is
     * caught and the menu still shows.
     */
    void showMainMenu() {

        UserSession etsSession = ESTApp.instance.session;
        if (etsSession == null) return;

        try {
            ActionMenu main = new ActionMenu(null, 0, null);

            // about
            main.add(getString(R.string.menu_about), R.drawable.m_about,
                    new ActionMenu.ActionMenuItemListener() {

                        @Override
                        public void onClick() {

                            DialogHelper.showMessage(0, R.string.menu_progname,
                                    getString(R.string.menu_version) + ESTApp.instance.getVersionName(),
                                    android.R.string.ok, null);
                        }
                    });

            // settings submenu
            ActionMenu submenu = main.add(getString(R.string.menu_settings),
                    R.drawable.m_settings, null);

            // filter
            if (ESTApp.instance.api != null && ESTApp.instance.api.isConnected() && etsSession.driverState != null) {

                ActionMenu filterMenu = submenu.add(getString(R.string.menu_filter),
                        R.drawable.m_filter, null);
                // Filter mode 1 puts the check on On and 0 on Off; any other value checks neither.
                // An icon of 0 means no mark.
                int cmd = etsSession.driverState.getFilterMode();
                filterMenu.add(getString(R.string.menu_on), cmd == 1 ? R.drawable.m_check : 0,
                        new ActionMenu.ActionMenuItemListener() {

                            @Override
                            public void onClick() {

                                sendCommand("1");
                            }
                        });
                filterMenu.add(getString(R.string.menu_off), cmd == 0 ? R.drawable.m_check : 0,
                        new ActionMenu.ActionMenuItemListener() {

                            @Override
                            public void onClick() {

                                sendCommand("0");
                            }
                        });
            }

            // graphics
            ActionMenu graphicsMenu = submenu.add(getString(R.string.menu_graphics),
                    R.drawable.m_graphics, null);
            boolean isNotSuper = GraphicMode.isPrimitiveGraphic();
            graphicsMenu.add(getString(R.string.menu_gr_super),
                    !isNotSuper ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {

                        @Override
                        public void onClick() {

                            GraphicMode.setPrimitiveGraphic(false);
                            applyBackground();
                        }
                    });
            graphicsMenu.add(getString(R.string.menu_gr_normal),
                    isNotSuper ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {

                        @Override
                        public void onClick() {

                            GraphicMode.setPrimitiveGraphic(true);
                            applyBackground();
                        }
                    });

            // currency
            ActionMenu submenu1 = submenu.add(getString(R.string.menu_currency),
                    R.drawable.m_currency, null);
            // Five currency entries call selectTab with indices 0 to 4. The session's current
            // index gets the check mark.
            int selected = etsSession.getCurrencyIndex();
            submenu1.add("\u0420", selected == 0 ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {

                        @Override
                        public void onClick() {

                            selectTab(0);
                        }
                    });
            submenu1.add("\u20ac", selected == 1 ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {

                        @Override
                        public void onClick() {

                            selectTab(1);
                        }
                    });
            submenu1.add("$", selected == 2 ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {

                        @Override
                        public void onClick() {

                            selectTab(2);
                        }
                    });
            submenu1.add(CharUtils.fromCode(8376), selected == 3 ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {

                        @Override
                        public void onClick() {

                            selectTab(3);
                        }
                    });
            submenu1.add(CharUtils.fromCode(8372), selected == 4 ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {

                        @Override
                        public void onClick() {

                            selectTab(4);
                        }
                    });

            // brightness
            final SharedPreferences prefs = getSharedPreferences("params", MODE_PRIVATE);
            // night is read once, when the menu is built. Each brightness entry writes the
            // preference synchronously with commit and then redraws the cover.
            final boolean night = prefs.getBoolean("nightmode", false);
            ActionMenu submenu2 = submenu.add(getString(R.string.menu_brightness),
                    R.drawable.m_brightness, null);
            submenu2.add(getString(R.string.menu_day), !night ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {

                        @Override
                        public void onClick() {

                            prefs.edit().putBoolean("nightmode", false).commit();
                            applyNightMode();
                        }
                    });
            submenu2.add(getString(R.string.menu_night), night ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {

                        @Override
                        public void onClick() {

                            prefs.edit().putBoolean("nightmode", true).commit();
                            applyNightMode();
                        }
                    });

            // language
            submenu.add(getString(R.string.menu_lang),
                    R.drawable.m_sellang, new ActionMenu.ActionMenuItemListener() {

                        @Override
                        public void onClick() {

                            showLanguageSelect(TransitionType.Standard);
                        }
                    });

            // пункты текущего фрагмента
            try {
                currentFragment.onItemSelected(this, main);
            } catch (Exception ex) {
                e.a(this, ex);
            }

            // Only top-level items are shown here; a submenu replaces the list when its row is
            // tapped.
            showMenu(main.items);
        } catch (Exception ex) {
            e.a(ESTApp.instance, ex);
        }
    }

    /**
     * Rebuilds the inline menu from a list of items. Each row except the last gets a separator
     * after it. Backgrounds follow position: first top, last bottom, others middle, so three items
     * give top, middle, bottom and a single item gets top. A row with subitems replaces the list
     * with them; a leaf hides the menu and then runs its listener, with exceptions caught.
     */
    public void showMenu(final ArrayList<ActionMenu> items) {

        try {
            hideSideMenu();
            ActionMenu m;

            int last = 0;
            LayoutInflater ltInflater = getLayoutInflater();
            for (int j = 0; j < items.size(); j++) {
                m = items.get(j);

                // item
                View item = ltInflater.inflate(R.layout.item_menu, sideMenuList, false);
                sideMenuList.addView(item);

                // divider
                if (last < items.size() - 1) {
                    ImageView sep = new ImageView(this);
                    sep.setImageResource(R.drawable.separator);
                    sep.setScaleType(ImageView.ScaleType.FIT_XY);
                    sep.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    sideMenuList.addView(sep);
                }

                // text
                ((TextView) item.findViewById(R.id.tvMenuText)).setText(m.title);
                ImageView iv = (ImageView) item.findViewById(R.id.ivMenuIcon);
                // An icon of 0 or less clears the image, which is how unchecked options show no
                // mark.
                if (m.icon > 0)
                    iv.setImageResource(m.icon);
                else
                    iv.setImageBitmap(null);

                // click
                final ActionMenu item1 = m;
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (item1.items != null)
                            showMenuItem(item1);
                        else {
                            hideSideMenu();
                            if (item1.listener != null)
                                try {
                                    item1.listener.onClick();
                                } catch (Exception ex) {
                                    e.a(ESTActivity.this, ex);
                                }
                        }
                    }
                });
                if (last == 0)
                    item.setBackgroundResource(R.drawable.context_menu_top);
                else if (last == items.size() - 1)
                    item.setBackgroundResource(R.drawable.context_menu_bottom);
                else
                    item.setBackgroundResource(R.drawable.context_menu_middle);
                last++;

            }

            sideMenuFrame.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            e.a(ESTApp.instance, ex);
        }
    }

    public void showMenuItem(final ActionMenu item) {

        showMenu(item.items);
    }

    /**
     * Fills the message overlay on the UI thread. Button 1 is always shown, button 2 only when it
     * has text. Each button hides the overlay before calling its listener. With listener2 null,
     * button 2 has no listener, so tapping it, or a back press or right swipe that clicks it,
     * leaves the overlay open.
     */
    public void showMessage(final String header, final String body, final String buttonText1, final View.OnClickListener listener1, final String buttonText2, final View.OnClickListener listener2) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                messageHeader.setText(header);
                messageBody.setText(body);
                messageButton1.setText(buttonText1);
                messageButton1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        hideMessage();
                        if (listener1 != null)
                            listener1.onClick(view);
                    }
                });

                if (buttonText2 != null) {
                    messageButton2.setText(buttonText2);
                    messageButton2.setVisibility(View.VISIBLE);
                } else
                    messageButton2.setVisibility(View.GONE);

                if (listener2 != null) {

                    messageButton2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            hideMessage();
                            listener2.onClick(view);
                        }
                    });
                } else
                    messageButton2.setOnClickListener(null);

                messageFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideMessage() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                messageFrame.setVisibility(View.GONE);
            }
        });
    }

    public boolean isMessageVisible() {

        return (messageFrame != null && messageFrame.getVisibility() == View.VISIBLE);
    }

    public void clickMessageButton2() {

        messageButton2.performClick();
    }

    /**
     * Rebuilds the offer block from scratch: the old block is removed, a new one is inflated, and
     * every offer view field is rebound to it. The block stays hidden unless the session's offer
     * state is active and has an order. In that case addresses, signs, extra info and buttons are
     * filled in and the countdown starts. Must run on the UI thread; handleMessage posts it there.
     */
    void showOrderOffer() {

        offerPlaceFrame.removeAllViews();
        offerPlaceFrame.setVisibility(View.VISIBLE);
        FrameLayout offerBlock = (FrameLayout) getLayoutInflater().inflate(R.layout.block_oo, offerPlaceFrame, false);
        offerPlaceFrame.addView(offerBlock);
        orderOfferFrame = (FrameLayout) offerBlock.findViewById(R.id.flOrderOffer);

        offerAddressFrom = (HeaderTextView) offerBlock.findViewById(R.id.htvOOAdrFrom);
        offerAddressFromEx = (TextView) offerBlock.findViewById(R.id.tvOOAdrFromEx);

        offerDopInfoLayout = (LinearLayout) offerBlock.findViewById(R.id.llOODopInfo);
        dopSummary = (HeaderTextView) offerBlock.findViewById(R.id.htvOODopSumm);

        dopSummaryLeft = (HeaderTextView) offerBlock.findViewById(R.id.htvOODopSummLeft);
        dopSummaryRight = (HeaderTextView) offerBlock.findViewById(R.id.htvOODopSummRight);

        dopDistance = (HeaderTextView) offerBlock.findViewById(R.id.htvOODopDist);
        dopDistanceKm = (HeaderTextView) offerBlock.findViewById(R.id.htvOODopDistKm);
        dopDistanceIcon = (ImageView) offerBlock.findViewById(R.id.ivOODopDist);
        signTradeIcon = (ImageView) offerBlock.findViewById(R.id.ivOOSignTrade);

        signZagorodIcon = (ImageView) offerBlock.findViewById(R.id.ivOOSignZagorod);
        signBeznalIcon = (ImageView) offerBlock.findViewById(R.id.ivOOSignBeznal);

        addressToText = (TextView) offerBlock.findViewById(R.id.tvOOAdrTo);
        offerSeparator = (ImageView) offerBlock.findViewById(R.id.ivOOSeparator);
        addressFromExText2 = (TextView) offerBlock.findViewById(R.id.tvOOAdrFromEx2);
        leftClockText = (TextView) offerBlock.findViewById(R.id.tvOOLeftClock);
        rightClockText = (TextView) offerBlock.findViewById(R.id.tvOORightClock);
        offerOrderFrame = (FrameLayout) offerBlock.findViewById(R.id.flOOOrder);
        offerWarningLayout = (LinearLayout) offerBlock.findViewById(R.id.llOOWarning);
        sign1Frame = (FrameLayout) offerBlock.findViewById(R.id.flOOSign1);
        sign2Frame = (FrameLayout) offerBlock.findViewById(R.id.flOOSign2);
        sign1Text = (TextView) offerBlock.findViewById(R.id.tvOOSign1);
        sign2Text = (TextView) offerBlock.findViewById(R.id.tvOOSign2);
        sign3Frame = (FrameLayout) offerBlock.findViewById(R.id.flOOSign3);
        leftButtonIcon = (ImageView) offerBlock.findViewById(R.id.ivOOLeftButtonImage);
        leftButtonText = (TextView) offerBlock.findViewById(R.id.tvOOLeftButtonText);
        leftCornerIcon = (ImageView) offerBlock.findViewById(R.id.ivOOLeftCornerImage);
        leftCornerText = (TextView) offerBlock.findViewById(R.id.tvOOLeftCornerText);
        rightButtonIcon = (ImageView) offerBlock.findViewById(R.id.ivOORightButtonImage);
        rightButtonText = (TextView) offerBlock.findViewById(R.id.tvOORightButtonText);
        rightCornerIcon = (ImageView) offerBlock.findViewById(R.id.ivOORightCornerImage);
        rightCornerText = (TextView) offerBlock.findViewById(R.id.tvOORightCornerText);
        centerButtonFrame = (FrameLayout) offerBlock.findViewById(R.id.flOOCenterButton);
        centerButtonText = (TextView) offerBlock.findViewById(R.id.tvOOCenterButton);
        offerButtonsFrame = (FrameLayout) offerBlock.findViewById(R.id.flOOButtons);
        clockLayout = offerBlock.findViewById(R.id.rlOOClock);
        signsLayout = offerBlock.findViewById(R.id.flOOSigns);
        offerWarningHeader = (HeaderTextView) offerBlock.findViewById(R.id.htvOOWarning);

        // The center button, which showOfferState displays, only hides the block.
        findViewById(R.id.flOOCenterButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                orderOfferFrame.setVisibility(View.GONE);
            }
        });

        signZagorodRotated = (RotatedTextView) offerBlock.findViewById(R.id.rtvOOSignZagorod);
        signTradeRotated = (RotatedTextView) offerBlock.findViewById(R.id.rtvOOSignTrade);
        signBeznalRotated = (RotatedTextView) offerBlock.findViewById(R.id.rtvOOSignBeznal);

        // The three rotated labels are drawn at 45 degrees.
        signZagorodRotated.setRotat(45.0f);
        signTradeRotated.setRotat(45.0f);
        signBeznalRotated.setRotat(45.0f);

        try {
            UserSession etsSession = ESTApp.instance.session;
            OrderState state = etsSession.offerState;

            // Both early returns leave the block hidden and skip updateOfferTimer.
            if (!state.isActive()) {
                orderOfferFrame.setVisibility(View.GONE);
                return;
            }

            final JsonRecord order = state.order;
            if (order == null) {
                orderOfferFrame.setVisibility(View.GONE);
                return;
            }

            ESTApp.instance.signal(1);
            orderOfferFrame.setVisibility(View.VISIBLE);
            Address adr = order.getFrom();
            if (adr != null) {

                // адрес
                offerAddressFrom.setText(OrderFormat.formatAddress(adr.getName()));

                // адрес 2
                offerAddressFromEx.setText(OrderFormat.formatAddress(adr.getDetails()));
            } else {
                offerAddressFrom.setText("");
                offerAddressFromEx.setText("");
            }

            // строка 2
            String adrStr1 = order.getFromExtra();

            if (adrStr1 != null && adrStr1.length() != 0) {
                addressFromExText2.setVisibility(View.VISIBLE);
                addressFromExText2.setText(OrderFormat.formatAddress(adrStr1));
            } else {
                addressFromExText2.setVisibility(View.GONE);
                addressFromExText2.setText("");
            }

            // адреса назначения
            Address[] dests = order.getDestinations();
            // Destinations are joined with ", ". Null entries are skipped, and details are added
            // in brackets only when longer than one character. For example, A with details 12 and
            // B without details give "A (12), B".
            String destsText = "";
            if (dests != null) {
                boolean hasName = false;
                for (Address dest1 : dests) {
                    if (dest1 != null) {
                        if (hasName)
                            destsText += ", ";
                        String name = dest1.getName();
                        if (name != null)
                            destsText += name;
                        String str1 = dest1.getDetails();
                        if (str1 != null && str1.length() > 1)
                            destsText += " (" + str1 + ")";
                        hasName = true;
                    }
                }
            }
            addressToText.setText(destsText);

            // INVISIBLE rather than GONE keeps the separator's space in the layout when there are
            // no destinations.
            offerSeparator.setVisibility(destsText.length() > 0 ? View.VISIBLE : View.INVISIBLE);

            long carId = etsSession.driverState.getCarId();
            etsSession.cars.findCar(carId);

            Integer distToClient = order.getDistanceToClient();
            if (distToClient != null) {
                distToClient.intValue();
            }

            // значок - загород
            signZagorodIcon.setVisibility(order.hasOption(32L) ? View.VISIBLE : View.GONE);

            // значок - безнал
            signBeznalIcon.setVisibility(order.isCashless() ? View.VISIBLE : View.GONE);
            // Option bit 32 drives the Zagorod icon and label; the cashless flag drives the Beznal
            // icon and label.
            signZagorodRotated.setVisibility(order.hasOption(32L) ? View.VISIBLE : View.GONE);
            signBeznalRotated.setVisibility(order.isCashless() ? View.VISIBLE : View.GONE);

            // значок ленты
            if (order.getTariffType() == 5) {
                // Tariff type 5 shows the trade icon with its own image and no rotated label. Any
                // other trade order shows the empty ribbon image with the rotated label. All other
                // orders hide both.
                signTradeIcon.setVisibility(View.VISIBLE);
                signTradeIcon.setImageResource(R.drawable.lenta_yandex2);
                signTradeRotated.setVisibility(View.GONE);
            } else if (order.isTrade()) {
                signTradeIcon.setVisibility(View.VISIBLE);
                signTradeIcon.setImageResource(R.drawable.lenta_trade2_empty);
                signTradeRotated.setVisibility(View.VISIBLE);
            } else {
                signTradeIcon.setVisibility(View.GONE);
                signTradeRotated.setVisibility(View.GONE);
            }

            // дополнительная информация
            Integer distanceKm = order.getDistance();
            // Cashless orders never show a sum. The extra info row appears when either the
            // distance or the sum is non-zero.
            Float sum = order.isCashless() ? null : order.getSum();
            if ((distanceKm != null && distanceKm != 0) ||
                    (sum != null && sum != 0.0f)) {

                offerDopInfoLayout.setVisibility(View.VISIBLE);

                if (distanceKm != null && distanceKm != 0) {

                    dopDistance.setVisibility(View.VISIBLE);
                    dopDistanceKm.setVisibility(View.VISIBLE);
                    dopDistanceIcon.setVisibility(View.VISIBLE);
                    // Integer division first drops the last two digits, then one decimal remains:
                    // 12345 gives 123, then 12.3. 12399 also gives 12.3, so the value is
                    // truncated, not rounded.
                    float distance = distanceKm / 100 / 10.0f;
                    dopDistance.setText(Float.toString(distance));
                } else {
                    dopDistance.setVisibility(View.GONE);
                    dopDistanceKm.setVisibility(View.GONE);
                    dopDistanceIcon.setVisibility(View.GONE);
                }

                if (sum != null && sum != 0.0f) {

                    dopSummary.setVisibility(View.VISIBLE);
                    dopSummary.setText(OrderFormat.formatSum(sum));

                    // символ валюты водителя
                    Currency currency = etsSession.getCurrency();
                    dopSummaryLeft.setText(currency.getSymbol());
                    dopSummaryRight.setText(currency.getSymbol());
                    // The currency symbol is shown on the left for position 0 and on the right for
                    // position 1. Any other position hides both.
                    dopSummaryLeft.setVisibility(currency.symbolPosition == 0 ? View.VISIBLE : View.GONE);
                    dopSummaryRight.setVisibility(currency.symbolPosition == 1 ? View.VISIBLE : View.GONE);
                } else {
                    dopSummary.setVisibility(View.GONE);
                    dopSummaryLeft.setVisibility(View.GONE);
                    dopSummaryRight.setVisibility(View.GONE);
                }
            } else {
                offerDopInfoLayout.setVisibility(View.GONE);
            }

            offerWarningLayout.setVisibility(View.GONE);
            offerOrderFrame.setVisibility(View.VISIBLE);

            // The red penalty corner appears on the cancel side only when penaltyMode and
            // penaltyPoints are both non-zero, showing for example -3. The green bonus corner on
            // the accept side appears whenever bonusPoints is non-zero.
            if (state.penaltyMode != 0 && state.penaltyPoints != 0) {
                leftCornerIcon.setVisibility(View.VISIBLE);
                leftCornerText.setVisibility(View.VISIBLE);
                leftCornerIcon.setImageResource(R.drawable.corner_red);
                leftCornerText.setText("-" + state.penaltyPoints);
            } else {
                leftCornerIcon.setVisibility(View.GONE);
                leftCornerText.setVisibility(View.GONE);
            }

            // Default offer page: left cancels and shows no clock; right accepts and shows the
            // countdown.
            leftButtonIcon.setImageResource(R.drawable.red_cross);
            leftClockText.setVisibility(View.GONE);
            leftButtonText.setText(getString(R.string.oo_cancel_order));

            rightButtonIcon.setVisibility(View.GONE);
            rightClockText.setVisibility(View.VISIBLE);
            rightButtonText.setText(getString(R.string.oo_accept_order));

            if (state.bonusPoints == 0) {
                rightCornerIcon.setVisibility(View.GONE);
                rightCornerText.setVisibility(View.GONE);
            } else {
                rightCornerIcon.setVisibility(View.VISIBLE);
                rightCornerText.setVisibility(View.VISIBLE);
                rightCornerIcon.setImageResource(R.drawable.corner_green);
                rightCornerText.setText("+" + state.bonusPoints);
            }

            centerButtonFrame.setVisibility(View.GONE);
            offerButtonsFrame.setVisibility(View.VISIBLE);

            // Listeners are attached through the activity's view lookup, which finds these buttons
            // in the block just added.
            findViewById(R.id.flOORightButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    acceptOffer();
                }
            });

            findViewById(R.id.flOOLeftButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    cancelOfferStep();

                }
            });

        } catch (Exception ex) {
            e.a(this, ex);
        }
        // Reached after a normal fill or a caught exception; the early returns above skip it.
        updateOfferTimer();
    }

    /**
     * Without an api, the callback's onError runs at once on the calling thread. Otherwise the
     * request is sent through the api.
     */
    public void sendRequest(ApiRequest request, RequestCallback callback) {

        ApiService api = ESTApp.instance.api;
        if (api == null) {
            callback.onError();
            return;
        }

        api.send(request, callback);
    }

    /**
     * Accepts the offer on display. Success clears the offer id and hides the block on the UI
     * thread. A failed status shows the server's message in a dialog and leaves the block as it
     * is.
     */
    void acceptOffer() {

        final OrderState state = ESTApp.instance.session.offerState;
        if (!state.isActive())
            return;

        final JsonRecord order = state.order;
        if (order == null) {
            orderOfferFrame.setVisibility(View.GONE);
            return;
        }

        AcceptOrderRequest request = new AcceptOrderRequest(order.getId());
        showProgress();
        sendRequest(request, new RequestCallback() {

            @Override
            public void onError() {

                hideProgress();
                showConnectionError();
            }

            @Override
            public void onResponse(ApiResponse response) {

                hideProgress();

                if (response.getStatus() == 0)
                    DialogHelper.showMessage(-3,
                            R.string.error, response.getMessage(), android.R.string.ok,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            });
                else {
                    state.setOfferId((String) null);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            orderOfferFrame.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Without a penalty mode, cancelling is immediate. Otherwise the block switches to a warning
     * page: left becomes back, which rebuilds the normal offer via showOrderOffer, and right
     * becomes the final cancel. The corners swap sides compared with the offer page: bonus on the
     * left in green, penalty on the right in red.
     */
    void cancelOfferStep() {

        final OrderState state = ESTApp.instance.session.offerState;
        if (state.penaltyMode == 0) {
            cancelOffer();
            return;
        }

        offerOrderFrame.setVisibility(View.GONE);
        offerWarningLayout.setVisibility(View.VISIBLE);
        signsLayout.setVisibility(View.VISIBLE);
        clockLayout.setVisibility(View.GONE);

        leftButtonIcon.setImageResource(R.drawable.back_arrow_green);
        leftClockText.setVisibility(View.VISIBLE);
        leftButtonText.setText(getString(R.string.oo_back));

        if (state.bonusPoints == 0) {
            leftCornerIcon.setVisibility(View.GONE);
            leftCornerText.setVisibility(View.GONE);
        } else {
            leftCornerIcon.setVisibility(View.VISIBLE);
            leftCornerText.setVisibility(View.VISIBLE);
            leftCornerIcon.setImageResource(R.drawable.corner_green);
            leftCornerText.setText("+" + state.bonusPoints);
        }

        rightButtonIcon.setVisibility(View.VISIBLE);
        rightButtonIcon.setImageResource(R.drawable.red_cross);
        rightClockText.setVisibility(View.GONE);
        rightButtonText.setText(getString(R.string.oo_cancel_order));

        if (state.penaltyPoints == 0) {
            rightCornerIcon.setVisibility(View.GONE);
            rightCornerText.setVisibility(View.GONE);
        } else {
            rightCornerIcon.setVisibility(View.VISIBLE);
            rightCornerText.setVisibility(View.VISIBLE);
            rightCornerIcon.setImageResource(R.drawable.corner_red);
            rightCornerText.setText("-" + state.penaltyPoints);
        }

        // penaltySum is truncated for display, so 12.7 shows as -12.
        if (state.penaltySum == 0.0) {
            sign2Frame.setVisibility(View.GONE);
        } else {
            sign2Frame.setVisibility(View.VISIBLE);
            sign2Text.setText("-" + (int) state.penaltySum);
        }

        if (state.penaltyPoints == 0) {
            sign1Frame.setVisibility(View.GONE);
        } else {
            sign1Frame.setVisibility(View.VISIBLE);
            sign1Text.setText("-" + state.penaltyPoints);
        }

        // Sign 3 belongs to the timeout page and is hidden here.
        sign3Frame.setVisibility(View.GONE);
        offerWarningHeader.setText(getString(R.string.oo_warning));

        findViewById(R.id.flOORightButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                cancelOffer();
            }
        });

        findViewById(R.id.flOOLeftButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                showOrderOffer();
            }
        });
    }

    /**
     * Hides the block and clears the offer id before the request is sent, so the offer stays
     * closed whatever the response. After success with a penalty mode, the penalty page (state 1)
     * is shown.
     */
    void cancelOffer() {

        orderOfferFrame.setVisibility(View.GONE);
        final OrderState state = ESTApp.instance.session.offerState;

        if (!state.isActive())
            return;

        final JsonRecord order = state.order;
        if (order == null) {
            orderOfferFrame.setVisibility(View.GONE);
            return;
        }

        CancelOrderRequest request = new CancelOrderRequest(order.getId());

        showProgress();
        state.setOfferId((String) null);
        sendRequest(request, new RequestCallback() {

            @Override
            public void onError() {

                hideProgress();
                showConnectionError();
            }

            @Override
            public void onResponse(ApiResponse response) {

                hideProgress();
                if (response.getStatus() == 0)
                    DialogHelper.showMessage(-3,
                            R.string.error, response.getMessage(), android.R.string.ok,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            });
                else
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (state.penaltyMode != 0)
                                showOfferState(1);
                        }
                    });
            }
        });
    }

    /**
     * Shows the remaining offer time as mm:ss on both clocks and reschedules itself every second
     * until the time reaches zero or the offer turns inactive. The difference between deadline and
     * server time is in milliseconds: 95500 gives dt 95, shown as 01:35. A negative remainder
     * shows 00:00, and minutes keep only their last two digits.
     */
    void updateOfferTimer() {
        try {

            UserSession etsSession = ESTApp.instance.session;
            if (!etsSession.offerState.isActive())
                return;

            long t = etsSession.driverState.getServerTime();
            int dt = (int) (etsSession.offerState.deadline - t) / 1000;
            if (dt < 0) dt = 0;

            int mm = dt / 60;
            int ss = dt % 60;

            String s = "" + ((mm / 10) % 10) + (mm % 10) + ":" + (ss / 10) + (ss % 10);
            leftClockText.setText(s);
            rightClockText.setText(s);

            // new Handler binds to the current thread's looper, so the chain must start on the UI
            // thread to keep updating the clocks there.
            if (dt != 0) // обновляем через секунду
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        updateOfferTimer();
                    }
                }, 1000);
        } catch (Exception ex) {
            e.a(this, ex);
        }
    }

    // 0 - время вышло, 1 - штраф, 2 - таймаут
    void showOfferState(int offerState) {

        // Shows an end page with only the center button, clearing the offer id first. State 2
        // shows the clock with the timeout header. States 0 and 1 show penalty signs only when
        // penaltyMode is non-zero, with the sum truncated as in cancelOfferStep. State 0 adds sign
        // 3 and its own header, state 1 the penalty header. Any other value hides the block.
        final OrderState state = ESTApp.instance.session.offerState;
        state.setOfferId((String) null);
        orderOfferFrame.setVisibility(View.VISIBLE);
        centerButtonFrame.setVisibility(View.VISIBLE);
        offerButtonsFrame.setVisibility(View.GONE);
        offerOrderFrame.setVisibility(View.GONE);
        offerWarningLayout.setVisibility(View.VISIBLE);

        if (offerState == 2) {

            signsLayout.setVisibility(View.GONE);
            clockLayout.setVisibility(View.VISIBLE);
            offerWarningHeader.setText(getString(R.string.oo_timeout));
        } else {

            signsLayout.setVisibility(View.VISIBLE);
            clockLayout.setVisibility(View.GONE);

            if (state.penaltySum != 0.0 && state.penaltyMode != 0) {
                sign2Frame.setVisibility(View.VISIBLE);
                sign2Text.setText("-" + (int) state.penaltySum);
            } else {
                sign2Frame.setVisibility(View.GONE);
            }

            if (state.penaltyPoints != 0 && state.penaltyMode != 0) {
                sign1Frame.setVisibility(View.VISIBLE);
                sign1Text.setText("-" + state.penaltyPoints);
            } else {
                sign1Frame.setVisibility(View.GONE);
            }

            if (offerState == 0) {

                offerWarningHeader.setText(getString(R.string.oo_timeout2));
                sign3Frame.setVisibility(View.VISIBLE);
            } else if (offerState == 1) {

                offerWarningHeader.setText(getString(R.string.oo_penalty));
                sign3Frame.setVisibility(View.GONE);
            } else if (offerState == 2) {

                offerWarningHeader.setText(getString(R.string.oo_timeout));

            } else {

                orderOfferFrame.setVisibility(View.GONE);
            }
        }
    }

    // show error
    public void showHeaderError(final String error) {

        // errorBar is checked before posting and again inside the runnable, because it can change
        // before the runnable runs.
        if (ESTApp.instance != null && ESTApp.instance.errorBar != null)
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (ESTApp.instance != null && ESTApp.instance.errorBar != null)
                        ESTApp.instance.errorBar.show(error);
                }
            });
    }

    // show error
    public void showApiError(final APIError error) {

        // Uses the same double check as showHeaderError; the APIError is passed whole to the error
        // bar.
        if (ESTApp.instance != null && ESTApp.instance.errorBar != null)
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (ESTApp.instance != null && ESTApp.instance.errorBar != null)
                        ESTApp.instance.errorBar.show(error);
                }
            });
    }

    // show error
    public void showNamedApiError(final String name, final APIError error) {
        // Variant that passes a name to the error bar along with the error.
        if (ESTApp.instance != null && ESTApp.instance.errorBar != null)
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (ESTApp.instance != null && ESTApp.instance.errorBar != null)
                        ESTApp.instance.errorBar.show(name, error);
                }
            });
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Sets the soft input state to hidden while stopping, and stops location updates if they
        // are running.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (ESTApp.instance != null && ESTApp.instance.locationSource != null && ESTApp.instance.locationSource.isRunning())
            ESTApp.instance.locationSource.stop();

    }

    // сохранение размера экрана
    void saveScreenSize(int w, int h) {
        // Zero sizes are ignored. Keys are the orientation letter plus w or h, for example Lw and
        // Lh. Once a key exists the stored size is never overwritten, so the first measured size
        // for each orientation stays.
        if (w == 0 || h == 0)
            return;

        // определение ориентации
        String o = this.getResources().getBoolean(R.bool.landscape) ? "L" : "P";
        SharedPreferences prefs = getSharedPreferences("screenPref", MODE_PRIVATE);

        // проверка что такие данные уже не существуют
        if (prefs.contains(o + "w"))
            return;

        // запись в настройки
        prefs.edit().putInt(o + "w", w)
                .putInt(o + "h", h).commit();
    }

    public TypefaceProvider getMediaHelper() {
        // Created on the first call and reused after that.
        if (mediaHelper == null)   mediaHelper = new AssetTypefaces(getAssets());

        return mediaHelper;
    }

    public int dpToPx(float dpSize) {

        // Converts dp using the display density and truncates the result: 50 dp at density 2.75 is
        // 137.5, returned as 137.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, getResources().getDisplayMetrics());
    }

    public boolean isDebugMode() {

        return false;
    }
}
