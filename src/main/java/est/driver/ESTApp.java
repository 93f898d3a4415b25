package est.driver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;

import est.auth.AuthClient;
import est.auth.AuthClientFactory;
import est.auth.Environment2;
import est.auth.ImageType;
import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Responses.Organization;
import est.auth.Responses.PersonInfoUpdate;
import app.driver.common.SessionManager;
import est.driver.config.DriverConfig;
import est.driver.gps.LocationSource;
import est.driver.gps.TrackRecorder;
import est.driver.gps.track.TripRecorder;
import est.driver.items.SideMenu;
import est.driver.json.JsonRecord;
import est.driver.map.MapController;
import est.driver.user.UserSession;
import est.driver.utils.AvatarLoader;
import est.driver.utils.ImageLoader;
import est.driver.utils.externalNavigation.NavigatorList;
import est.gui.keyboard.KeyboardController;
import est.map.data.MapStorage;

/**
 * The application: builds the dispatch session and link, the sign-in client, the location hub
 * and taximeter, the map and keyboard helpers once per process, and hands the session's events
 * to the ESTActivity in front (handleMessage).
 */
public class ESTApp extends Application {

    /** Time source of the taximeter. */
    public interface Clock {
        long now();
    }

    /** The wall time, running on with the system's elapsed-time clock (SystemClock.elapsedRealtime). */
    private static final Clock clock = new Clock() {
        private final long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();

        @Override
        public long now() {
            return bootTime + SystemClock.elapsedRealtime();
        }
    };

    public static ESTApp instance;

    public UserSession session;
    public SessionManager api;
    public AuthClient auth;
    public SideMenu sideMenu;
    public KeyboardController keyboardManager;
    public LocationSource locationSource;
    public TripRecorder tripRecorder;
    /** Sends the car's positions to the dispatch server during an order. */
    public TrackRecorder trackRecorder;
    public MapController mapController;
    public final ScreenHelper screenHelper = new ScreenHelper();
    public final TopPanel topPanel = new TopPanel();
    public final Monitor monitor = new Monitor();
    public final FilterSettings filterSettings = new FilterSettings();
    public ErrorBar errorBar;
    public final Data data = new Data();
    public NavigatorList navigators;
    public final PhoneStore storage = new PhoneStore();
    public final DeviceInfo deviceInfo = new DeviceInfo();
    public final Hints hints = new Hints();
    /** The card hint's pointer while it is shown over the screen; a tap on the card dismisses it. */
    public PopupWindow pointerOverlay;
    public final Tutorial tutorial = new Tutorial();
    public final PendingSettings settings = new PendingSettings();
    public final Lifecycle lifecycle = new Lifecycle();
    public final SoundManager soundManager = new SoundManager();
    public final VenueRepo venueRepo = new VenueRepo();
    private final PhotoSettings photoSettings = new PhotoSettings();
    public DriverCardListener driverCardListener;

    private ESTActivity currentActivity;
    private ToneGenerator tones;
    private boolean sideMenuShown;
    private boolean connectorStarted;
    private final Account account = new Account();
    private final OrderController orderController = new OrderController();
    private ImageLoader imageLoader;
    private AvatarLoader avatarLoader;

    public static Clock getClock() {
        return clock;
    }

    /** A sum as the server sends it ("1234.5") in the form shown to the driver ("1 234.50"). */
    public static String formatAmount(String amount) {
        if (amount == null || amount.length() == 0)
            return "";
        try {
            return String.format(Locale.US, "%,.2f", new BigDecimal(amount.trim())).replace(',', ' ');
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /** A sum rounded to kopecks (half up). */
    public double roundAmount(double amount) {
        return new BigDecimal(Double.toString(amount)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        SharedPreferences prefs = getPreferences();
        // ESTActivity compares this with the value it saved, to tell a restore in the same
        // process from one after the process was restarted.
        prefs.edit().putLong("initTime", System.currentTimeMillis())
                .putInt("launchCount", prefs.getInt("launchCount", 0) + 1).apply();

        session = new UserSession();
        session.handler = new Handler(getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message m) {
                JsonRecord order = session.orders.current;
                // the step screens' tariff slide reads the meter's tariff before the meter starts
                if (m.what == 8 && order != null && order.getPrimaryTariff() != null && !tripRecorder.isActive())
                    tripRecorder.applyRate(order.getPrimaryTariff(), order.getOptions(), order.getRate());
                ESTActivity a = getCurrentActivity();
                if (a != null)
                    a.handleMessage(m);
                return true;
            }
        });
        api = new SessionManager(session, DriverConfig.fromSystem());
        auth = AuthClientFactory.create(this, Environment2.PROD, true, true);
        imageLoader = new ImageLoader(this, auth);
        avatarLoader = new AvatarLoader(auth);

        MapStorage.init(this);
        mapController = new MapController();
        keyboardManager = new KeyboardController();
        sideMenu = new SideMenu();

        locationSource = new LocationSource(this);
        locationSource.start();
        session.attach(this, locationSource);
        tripRecorder = new TripRecorder(this, locationSource, session);
        trackRecorder = new TrackRecorder(this, api, session);

        navigators = new NavigatorList(this, prefs);
        soundManager.reload(this);
        registerActivityLifecycleCallbacks(lifecycle);
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences("est", Context.MODE_PRIVATE);
    }

    public void setActivity(ESTActivity activity) {
        currentActivity = activity;
        keyboardManager.attach(activity);
    }

    public ESTActivity getCurrentActivity() {
        return currentActivity;
    }

    /** Wires the side menu and the error bar to the activity's root view. */
    public void attachRootView(ESTActivity activity, FrameLayout rootView) {
        sideMenu.attach(activity);
        errorBar = new ErrorBar(rootView);
    }

    /** Opens the dispatch session; it needs the signed-in driver. */
    public void startConnector() {
        connectorStarted = true;
        api.start();
    }

    /**
     * After a sign-in attempt (whatever its outcome): the dispatch session of the previous driver
     * ends, and one for the driver now signed in starts.
     */
    public void refreshSession() {
        connectorStarted = false;
        api.close();
        session.reset();
        if (auth.isLoggedIn())
            startConnector();
    }

    /** Forgets the local state of the signed-in driver (before the session is reset). */
    public void resetState() {
        sideMenuShown = false;
        if (tripRecorder != null)
            tripRecorder.stop(false);
    }

    public void shutdown() {
        connectorStarted = false;
        // the SessionRequest(0) sent just before goes out first
        api.close();
        locationSource.stop();
        trackRecorder.stop(this);
        if (tones != null) {
            tones.release();
            tones = null;
        }
        currentActivity = null;
    }

    public void setSideMenuShown(boolean shown) {
        sideMenuShown = shown;
    }

    /** Remembers the organisation the signed-in user works for. */
    public void selectOrganization(Organization organization) {
        getPreferences().edit().putLong("organization" + auth.getUserId(), organization.getId()).apply();
        settings.currentOrganization = organization;
        // the screen that chose it goes on when the dispatch link is up (message 1) or can't be (0)
        if (api.isConnected())
            session.postLink(true);
        else if (!connectorStarted)
            startConnector();
    }

    /** The organisation saved for the user, null when none. */
    public Long getOrganizationId(long userId) {
        SharedPreferences prefs = getPreferences();
        return prefs.contains("organization" + userId) ? Long.valueOf(prefs.getLong("organization" + userId, 0)) : null;
    }

    /**
     * The signed-in person; after the session ended, the last one signed in (kept by the sign-in
     * client) while his profile is saved, else the first profile still saved (0 when none).
     */
    public long getCurrentAccountId() {
        if (auth.getUserId() != 0)
            return auth.getUserId();
        ArrayList<UserProfile> profiles = auth.getProfiles();
        for (UserProfile profile : profiles)
            if (profile.getUserId() == auth.getLastProfileId())
                return profile.getUserId();
        return profiles.isEmpty() ? 0 : profiles.get(0).getUserId();
    }

    public Account getAccount() {
        return account;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public AvatarLoader getAvatarLoader() {
        return avatarLoader;
    }

    public OrderController getOrderController() {
        return orderController;
    }

    /** Applies the organisation chosen before the PIN was set (see PendingSettings). */
    public void applySettings(Organization organization) {
        selectOrganization(organization);
        settings.pendingSettings = null;
    }

    /** Plays the order sound the driver chose for an order offer (1), otherwise the alert tone. */
    public void signal(int type) {
        if (type == 1 && soundManager.play())
            return;
        if (tones == null)
            tones = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        tones.startTone(type == 1 ? ToneGenerator.TONE_PROP_BEEP2 : ToneGenerator.TONE_PROP_BEEP, 400);
    }

    public DriverConfig getConfig() {
        return DriverConfig.fromSystem();
    }

    public PhotoSettings getPhotoSettings() {
        return photoSettings;
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The side in pixels a cropped photo is scaled to before it is kept on the car. */
    public static class PhotoSettings {
        public int getPhotoSize(ImageType type) {
            return 800;
        }
    }

    /** Told when the driver's license or passport was saved. */
    public interface DriverCardListener {
        void onDriverCardChanged();
    }

    /** The signed-in driver's account as the screens read it. */
    public class Account {
        public Long getUserId() {
            return auth.getUserId();
        }

        public boolean isRegistered() {
            return auth.isRegistered();
        }

        public UserProfile getProfile() {
            return auth.getProfile();
        }

        public PersonInfoUpdate getProfileInfo() {
            return auth.getPersonInfo();
        }

        /** Process starts so far, this one included. */
        public int getLaunchCount() {
            return getPreferences().getInt("launchCount", 0);
        }
    }

    /**
     * SMS code requests per phone: how many were made (a failed one counts twice) and the seconds
     * since the code was last sent.
     */
    public class PhoneStore {
        public void savePhone(String phone) {
            getPreferences().edit().putLong("smsTime" + phone, System.currentTimeMillis()).apply();
        }

        public void resetAttempts(String phone) {
            getPreferences().edit().putInt("smsAttempts" + phone, getAttempts(phone) + 1).apply();
        }

        public int getAttempts(String phone) {
            return getPreferences().getInt("smsAttempts" + phone, 0);
        }

        public int getSecondsLeft(String phone) {
            return (int) ((System.currentTimeMillis() - getPreferences().getLong("smsTime" + phone, 0)) / 1000);
        }
    }

    /** The phone's IMEI, which the sign-in server takes besides the device id (auth.getDeviceId()). */
    public class DeviceInfo {
        /** Null when the system does not give it (no READ_PHONE_STATE, or Android 10 and later). */
        public String getImei() {
            try {
                return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                return null;
            }
        }
    }

    /** The pointer at the driver card, shown until the driver has tapped it once. */
    public class Hints {
        public boolean isCardHintPending() {
            return !getPreferences().getBoolean("cardHintSeen", false);
        }

        public void onCardHintShown() {
            getPreferences().edit().putBoolean("cardHintSeen", true).apply();
        }
    }

    /** The pointer at "link a card" on the accounts screen, shown until it is tapped once. */
    public class Tutorial {
        public boolean isAddCardHintActive() {
            return !getPreferences().getBoolean("addCardHintDone", false);
        }

        public void completeAddCardHint() {
            getPreferences().edit().putBoolean("addCardHintDone", true).apply();
        }
    }

    /**
     * The venues of a person, loaded page by page (the e-mail screen asks for the first page once
     * the address is confirmed). No server the app talks to serves venues, so there is nothing to load.
     */
    public static class VenueRepo {
        public void load(int personId, int page) {
        }
    }

    /** The organisation chosen during sign-up; applied once the PIN is set. */
    public static class PendingSettings {
        public Organization currentOrganization;
        public Organization pendingSettings;

        public void reset() {
            currentOrganization = null;
            pendingSettings = null;
        }
    }

    /** Whether one of the app's activities is in front. */
    public static class Lifecycle implements ActivityLifecycleCallbacks {
        public boolean foreground;

        @Override
        public void onActivityResumed(Activity activity) {
            foreground = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            foreground = false;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** The sounds the driver chose in the settings (names of files in assets/estsounds, no extension). */
    public class SoundManager {
        private String current;
        private String predv;

        public void reload(Context context) {
            current = getPreferences().getString("sound_current", null);
            predv = getPreferences().getString("sound_predv", null);
        }

        /**
         * Plays the chosen order sound, the pre-order one when the offered order is a pre-order;
         * false when none is chosen or it can't be played.
         */
        public boolean play() {
            JsonRecord offer = session.offerState.order;
            String sound = offer != null && Integer.valueOf(1).equals(offer.getPreOrderFlag()) ? predv : current;
            if (sound == null)
                return false;
            MediaPlayer player = new MediaPlayer();
            try {
                AssetFileDescriptor fd = getAssets().openFd("estsounds/" + sound + ".wav");
                player.setAudioStreamType(AudioManager.STREAM_ALARM);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.prepare();
                player.start();
                return true;
            } catch (IOException e) {
                player.release();
                return false;
            }
        }
    }

    /** Screen facts that change with the configuration. */
    public class ScreenHelper {
        private boolean portrait;

        public void init() {
            refresh();
        }

        public void refresh() {
            portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        }

        public boolean isOrientationPortrait() {
            return portrait;
        }

        public int getStatusBarHeight() {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
    }

    /** The panel above the screens; while active the screens leave its height free on top. */
    public class TopPanel {
        public int height;
        private boolean active;

        public boolean isActive() {
            return active;
        }

        public void activate() {
            active = true;
        }

        public void deactivate() {
            active = false;
        }
    }

    /**
     * When the app comes to the front: location runs again (ESTActivity stops it in onStop), and
     * the dispatch session opens if a driver is signed in.
     */
    public class Monitor {
        public void resume() {
            if (!locationSource.isRunning())
                locationSource.start();
            if (!connectorStarted && auth.isLoggedIn())
                startConnector();
        }
    }

    /** Told by the taximeter each second the car moves while the trip is paused. */
    public class OrderController {
        public void onMovementWhilePaused() {
            signal(2);
        }
    }

    /** The order filter the driver chose (SettingRequest 1022). */
    public class FilterSettings {
        public void setMode(int mode) {
            getPreferences().edit().putInt("filterMode", mode).apply();
        }
    }

    /** Settings the taximeter reads. */
    public static class Data {
        public final Settings settings = new Settings();

        public static class Settings {
            public GpsInfo gpsInfo;
        }

        public static class GpsInfo {
            public boolean usePrecision;
        }
    }

    /** An error line at the top of the root view, hidden after a few seconds. */
    public static class ErrorBar {
        private final TextView view;

        ErrorBar(FrameLayout root) {
            view = new TextView(root.getContext());
            view.setBackgroundColor(0xFFB00020);
            view.setTextColor(0xFFFFFFFF);
            view.setGravity(Gravity.CENTER);
            view.setPadding(16, 16, 16, 16);
            view.setVisibility(View.GONE);
            root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }

        public void show(String text) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
            view.removeCallbacks(hide);
            view.postDelayed(hide, 4000);
        }

        public void show(APIError error) {
            show(error.getMessage());
        }

        public void show(String name, APIError error) {
            show(name + ": " + error.getMessage());
        }

        private final Runnable hide = new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        };
    }
}
