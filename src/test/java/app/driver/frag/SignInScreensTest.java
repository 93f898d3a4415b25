package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import est.auth.AuthClient;
import est.auth.AuthClientFactory;
import est.auth.Environment2;
import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.callbacks.ActionFinishCallback;
import est.auth.payload.AccountSignupRequest;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import stubs.AuthServer;
import stubs.DispatchServer;

/** Sign-in jobs of issue 9 through ESTActivity, as a user taps them, against the auth and dispatch stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest {
    static DispatchServer dispatch;
    static AuthServer auth;

    @BeforeClass
    public static void startServers() throws Exception {
        dispatch = new DispatchServer(0).start();
        auth = new AuthServer(0);
        auth.start();
        System.setProperty("est.login.ip", "127.0.0.1");
        System.setProperty("est.login.port", String.valueOf(dispatch.getPort()));
        System.setProperty("est.auth.url", "http://127.0.0.1:" + auth.getPort() + "/");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        dispatch.close();
        auth.stop();
    }

    private ESTActivity activity;

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentByTag("frag");
    }

    /** Idles the main looper until the screen shown is of the given class (the stand-ins answer on other threads). */
    private Fragment await(Class<?> screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (screen.isInstance(shown()))
                return shown();
            Thread.sleep(20);
        }
        throw new AssertionError("expected " + screen.getSimpleName() + ", shown " + shown() + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    private Fragment page(Fragment pager, Class<?> page) {
        for (Fragment shown : pager.getChildFragmentManager().getFragments())
            if (page.isInstance(shown))
                return shown;
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private void tap(Fragment screen, int id) {
        View view = screen.getView().findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(Fragment screen, int id, String text) {
        ((EditText) screen.getView().findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An account as the registration screens leave it (A2): phone, e-mail, password. */
    private AuthClient account(String phone, String email) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AuthClient client = AuthClientFactory.create(app, Environment2.TEST, false, true);
        AccountSignupRequest signup = new AccountSignupRequest();
        signup.setPhoneNumber(phone);
        signup.setCountryId(643L);
        signup.setEmail(email);
        signup.setPassword("secret");
        final AtomicReference<String> result = new AtomicReference<>();
        client.signup(signup, new ActionFinishCallback() {
            @Override public void onSuccess() { result.set("ok"); }
            @Override public void onError(APIError error) { result.set("error"); }
            @Override public void onFinish() { result.set("ok"); }
            @Override public void onFinishError(APIError error) { result.set("error"); }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("ok", result.get());
        return client;
    }

    private void open() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        RuntimeEnvironment.getApplication().getSharedPreferences("ESTAuthSavedData", 0).edit()
                .putString("auth_base_url", "http://127.0.0.1:" + auth.getPort() + "/").commit();
        activity = Robolectric.buildActivity(ESTActivity.class).setup().get();
    }

    /** A1: Rocket → LoginEmail (e-mail) → LoginPass → signed in with person, city and organisation; Home shows. */
    @Test
    public void signInWithEmailAndPassword() throws Exception {
        open();
        account("+79991234567", "driver@example.com");
        Fragment rocket = await(RocketFragment.class);
        tap(rocket, R.id.btnNext);
        Fragment login = await(LoginEmailFragment.class);
        tap(login, R.id.frameChangeMode);
        type(login, R.id.etMail, "driver@example.com");
        tap(login, R.id.registrationButton);
        Fragment pass = await(LoginPassFragment.class);
        type(pass, R.id.etPass, "secret");
        tap(pass, R.id.registrationButton);
        await(HomeFragment.class);
        AuthClient client = ESTApp.instance.auth;
        assertTrue(client.isLoggedIn());
        assertNotNull(client.getPersonInfo());
        assertNotNull(client.getCreditCards());
        assertNotNull(client.getCity());
        assertEquals(1, client.getOrganizations().size());
    }

    /** A9: a saved profile with a PIN → the PIN page opens at start → the PIN signs in with that profile. */
    @Test
    public void signInWithPinOfSavedProfile() throws Exception {
        AuthClient first = account("+79991234568", null);
        UserProfile profile = first.getProfile();
        profile.setConfirmationCode("1234");
        first.saveProfile(profile);

        // The session itself has ended (its tokens emptied); the saved profile keeps its own.
        ESTApp.instance.getSharedPreferences("ESTAuthSavedData", 0).edit()
                .putString("est_auth_access_token", "").putString("est_auth_refresh_token", "").commit();
        // The next start of the app: its sign-in client reads the saved profiles and tokens anew.
        ESTApp.instance.auth = AuthClientFactory.create(ESTApp.instance, Environment2.PROD, true, true);
        open();
        Fragment pager = await(PinCodePagerFragment.class);
        // No driver is current after the session ended: "other profile" → the saved profiles → this one.
        tap(page(pager, PinCodeInputFragment.class), R.id.tvChangeProfile);
        GridView profiles = page(pager, ProfileSelectFragment.class).getView().findViewById(R.id.gvAdditionalServices);
        profiles.performItemClick(profiles.getAdapter().getView(0, null, profiles), 0, profiles.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        type(page(pager, PinCodeInputFragment.class), R.id.etPin, "1234");
        await(HomeFragment.class);
        assertTrue(ESTApp.instance.auth.isLoggedIn());
        assertEquals(profile.getUserId(), ESTApp.instance.auth.getUserId());
    }

    /** A2: Rocket → LoginEmail with a new e-mail → PasswordRegistration → the account exists and is signed in. */
    @Test
    public void registerWithEmail() throws Exception {
        open();
        Fragment rocket = await(RocketFragment.class);
        tap(rocket, R.id.btnNext);
        Fragment login = await(LoginEmailFragment.class);
        tap(login, R.id.frameChangeMode);
        type(login, R.id.etMail, "new@example.com");
        tap(login, R.id.registrationButton);
        Fragment pass = await(PasswordRegistrationFragment.class);
        type(pass, R.id.etPass, "secret1");
        tap(pass, R.id.registrationButton);
        await(HomeFragment.class);
        assertTrue(ESTApp.instance.auth.isLoggedIn());
    }
}
