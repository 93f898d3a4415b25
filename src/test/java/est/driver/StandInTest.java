package est.driver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.ActionFinishCallback;
import est.auth.callbacks.CountryOrganizationsCallback;
import est.auth.payload.AccountSignupRequest;
import est.auth.payload.RegisterRequest;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.AuthServer;
import stubs.DispatchServer;

/**
 * What the screen tests share: the dispatch and auth stand-ins with the settings that point the app at them,
 * ESTActivity started on them, the main looper idled, a view found and clicked by its text, a position fix,
 * a sign-in through the app's client. A test class that starts other stand-ins (or starts them per test)
 * declares its own startServers/stopServers, which JUnit then runs instead of these.
 */
public abstract class StandInTest {

    public static DispatchServer dispatch;
    public static AuthServer auth;
    /** Whether idle() gives the device a fresh GPS fix each round. */
    public static boolean locating;

    @BeforeClass
    public static void startServers() throws Exception {
        dispatch = newDispatch();
        auth = newAuth();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        close(dispatch);
        close(auth);
    }

    /**
     * Each test's app is left as a user leaves it: its screen paused, stopped and destroyed (which stops the
     * screens' timers and tasks and removes its window), its dispatch link dropped. So no screen, timer or late
     * answer of an earlier test lays out a window while Robolectric sets up the next test's application.
     */
    @After
    public void shutDownApp() {
        ESTApp app = (ESTApp) RuntimeEnvironment.getApplication();
        ESTActivity activity = app.getCurrentActivity();
        if (activity != null && !activity.isDestroyed()) {
            Instrumentation leaving = InstrumentationRegistry.getInstrumentation();
            leaving.callActivityOnPause(activity);
            leaving.callActivityOnStop(activity);
            leaving.callActivityOnDestroy(activity);
            activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
        }
        app.shutdown();
    }

    /** A dispatch stand-in, the app's dispatch link (est.login.ip/port) pointed at it. */
    public static DispatchServer newDispatch() throws Exception {
        DispatchServer server = new DispatchServer(0).start();
        System.setProperty("est.login.ip", "127.0.0.1");
        System.setProperty("est.login.port", String.valueOf(server.getPort()));
        return server;
    }

    /** An auth stand-in, the app's sign-in client (est.auth.url) pointed at it. */
    public static AuthServer newAuth() throws Exception {
        AuthServer server = new AuthServer(0);
        server.start();
        System.setProperty("est.auth.url", "http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    public static void close(DispatchServer server) throws Exception {
        server.close();
        System.clearProperty("est.login.ip");
        System.clearProperty("est.login.port");
    }

    public static void close(AuthServer server) {
        server.stop();
        System.clearProperty("est.auth.url");
    }

    /** The sign-in client's saved base URL pointed at the auth stand-in on this port. */
    public static void pointAuthAt(int port) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ESTAuthSavedData", 0).edit()
                .putString("auth_base_url", "http://127.0.0.1:" + port + "/").commit();
    }

    static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device gives a fresh position fix, the way the app listens: last known and to listeners. */
    public static void locate() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations()).simulateLocation(here);
    }

    /**
     * The phone's GPS gives a fresh fix, so the sign-in's city look-up (an AsyncTask waiting up to
     * 15 s for one) does not hold the tasks queued after it, such as the feedback form's.
     */
    public static void gps() {
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locate();
    }

    /** The app opened, allowed the position (GPS on with a fix if located), its sign-in client on the auth stand-in. */
    public static ESTActivity open(boolean located) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, located);
        if (located)
            locate();
        pointAuthAt(auth.getPort());
        return Robolectric.buildActivity(ESTActivity.class).setup().get();
    }

    /** The app opened with a position fix ({@link #open}), its first posted work run. */
    public static ESTActivity launch() {
        ESTActivity activity = open(true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen ESTActivity shows, once the posted work has run. */
    public static Fragment shown(ESTActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("frag");
    }

    /** Runs the main looper, its clock 20 ms on a round, until done; fails after 15 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Runs the app ({@link #idle} rounds) until done, for at most 20 s: what the stand-ins answer on their own
     * threads can take seconds on a busy machine. The caller asserts what it waited for. Unlike {@link #await}, a
     * round leaves the looper's clock standing (only what is due runs) and feeds the fix while {@code locating}.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; )
            idle(1);
    }

    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (locating)
                gps();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ESTActivity start() throws Exception {
        ESTActivity a = Robolectric.buildActivity(ESTActivity.class).setup().get();
        idle(5);
        return a;
    }

    /** The app started ({@link #start}) with its dispatch session open ({@link #connect}). */
    public static ESTActivity connected() throws Exception {
        ESTActivity a = start();
        connect();
        return a;
    }

    /**
     * Opens the dispatch session as the app does after sign-in, and waits for the stand-in's answer to this app's
     * handshake (its profile): the stand-in still holds the session an earlier test's app opened.
     */
    public static void connect() throws Exception {
        ESTApp.instance.startConnector();
        waitFor(() -> ESTApp.instance.api.isConnected() && ESTApp.instance.session.profile.getData() != null);
        assertTrue(ESTApp.instance.api.isConnected());
    }

    /** Clicks the clickable view holding the text (a list row holding it: as the list's item), as {@link #tap} does. */
    public static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView))
            v = (View) v.getParent();
        if (v.hasOnClickListeners())
            tap(v);
        else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            tapItem(list, list.getPositionForView(v));
        }
    }

    /** Taps the view as a user can: scrolled into sight, it must be shown, of non-zero size and inside the window. */
    public static void tap(View v) {
        inSight(v);
        v.performClick();
    }

    /** Taps the list's row at this position, scrolled into sight ({@link #tap}). */
    public static void tapItem(AdapterView<?> list, int pos) {
        list.setSelection(pos);
        inSight(list);
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        inSight(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    /** Types the text into the field as a user can: the field in sight ({@link #tap}). */
    public static void type(View field, String text) {
        inSight(field);
        ((TextView) field).setText(text);
    }

    /** Fails unless a user can see the view: laid out, scrolled to, shown, of non-zero size and inside the window. */
    static void inSight(View v) {
        assertNotNull("no such view", v);
        shadowOf(Looper.getMainLooper()).idle();
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect seen = new Rect();
        View root = v.getRootView();
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
        assertTrue(name + " can't be seen: " + v.getWidth() + "x" + v.getHeight() + " shown " + v.isShown(),
                v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(seen)
                        && !seen.isEmpty() && seen.intersect(0, 0, root.getWidth(), root.getHeight()));
    }

    /** The texts of the view and the views in it, a line each. */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /**
     * Signs up at the auth stand-in and signs the app's client in; waits for the client's status to reach this.
     * Returns the answers as they come: the sign-up's (registered, incomplete or error), then the sign-in's
     * (signed in, unsupported or error).
     */
    /** {@link #signIn(AccountSignupRequest, RegisterRequest, int)} with this phone (and e-mail, if one), password "secret". */
    public static List<String> signIn(String phone, String email, int status) throws Exception {
        AccountSignupRequest signup = new AccountSignupRequest();
        signup.setPhoneNumber(phone);
        signup.setEmail(email);
        signup.setCountryId(643L);
        signup.setPassword("secret");
        RegisterRequest login = new RegisterRequest();
        login.setPhone(phone);
        login.setPassword("secret");
        return signIn(signup, login, status);
    }

    public static List<String> signIn(AccountSignupRequest signup, RegisterRequest login, int status) throws Exception {
        final List<String> answers = new ArrayList<>();
        ESTApp.instance.auth.signup(signup, new ActionFinishCallback() {
            @Override public void onSuccess() { answers.add("registered"); }
            @Override public void onError(APIError error) { answers.add("error"); }
            @Override public void onFinish() { answers.add("incomplete"); }
            @Override public void onFinishError(APIError error) { answers.add("error"); }
        });
        waitFor(() -> !answers.isEmpty());
        ESTApp.instance.auth.register(login, new CountryOrganizationsCallback() {
            @Override public void onStart() {}
            @Override public void onCountriesLoaded(ArrayList<Country> countries) {}
            @Override public void onOrganizationsLoaded(ArrayList<Organization> organizations) { answers.add("signed in"); }
            @Override public void onError(APIError error) { answers.add("error"); }
            @Override public void onFinish() { answers.add("unsupported"); }
            @Override public void onFinishError(APIError error) { answers.add("error"); }
        });
        waitFor(() -> ESTApp.instance.auth.getUserStatus() >= status);
        return answers;
    }
}
