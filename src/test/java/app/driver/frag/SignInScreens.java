package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import est.auth.AuthClient;
import est.auth.AuthClientFactory;
import est.auth.Environment2;
import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.ActionFinishCallback;
import est.auth.callbacks.CountryOrganizationsCallback;
import est.auth.payload.RegisterRequest;
import est.auth.payload.AccountSignupRequest;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.StandInTest;

/** What the sign-in screen tests share: the stand-ins, the app started on them, a user's taps and typing. */
abstract class SignInScreens extends StandInTest {
    private static final int[] KEYS = {R.id.flKey0, R.id.flKey1, R.id.flKey2, R.id.flKey3, R.id.flKey4,
            R.id.flKey5, R.id.flKey6, R.id.flKey7, R.id.flKey8, R.id.flKey9};

    ESTActivity activity;
    /** Whether the device has a position fix to give (fed the way the app listens: last known and to listeners). */
    boolean located = true;

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentByTag("frag");
    }

    /** Idles the main looper until the screen shown is of the given class (the stand-ins answer on other threads). */
    Fragment await(Class<?> screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        for (int i = 0; System.currentTimeMillis() < end; i++) {
            if (i % 10 == 0 && located)
                locate();
            shadowOf(Looper.getMainLooper()).idle();
            if (screen.isInstance(shown()))
                return shown();
            Thread.sleep(20);
        }
        throw new AssertionError("expected " + screen.getSimpleName() + ", shown " + shown() + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Idles the main looper until the condition holds (the stand-ins answer on other threads). */
    void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("not reached; shown " + shown() + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Idles the main looper for about 1.5 s, for answers that change no screen (and timers of 1 s). */
    void settle() throws InterruptedException {
        for (int i = 0; i < 75; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    Fragment page(Fragment pager, Class<?> page) {
        for (Fragment shown : pager.getChildFragmentManager().getFragments())
            if (page.isInstance(shown))
                return shown;
        throw new AssertionError("no page " + page.getSimpleName());
    }

    void tap(Fragment screen, int id) {
        View view = screen.getView().findViewById(id);
        assertNotNull(view);
        tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void type(Fragment screen, int id, String text) {
        type(screen.getView().findViewById(id), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Digits typed on the screen's own keypad. */
    void keys(Fragment screen, String digits) {
        for (char digit : digits.toCharArray())
            tap(screen, KEYS[digit - '0']);
    }

    /** The row at this position of the screen's list, tapped. */
    void pick(Fragment screen, int position) {
        android.widget.ListView list = screen.getView().findViewById(R.id.listView);
        tapItem(list, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /** An account as the registration screens leave it: phone, e-mail, password "secret". */
    AuthClient account(String phone, String email) throws InterruptedException {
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
        waitFor(result);
        return client;
    }

    private void waitFor(AtomicReference<String> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            if (located)
                locate();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("ok", result.get());
    }

    void open() throws InterruptedException {
        activity = open(located);
    }

    /** Start → LoginEmail with this login → LoginPass. */
    Fragment loginPass(String phoneDigits, String email) throws InterruptedException {
        open();
        tap(await(RocketFragment.class), R.id.btnNext);
        Fragment login = await(LoginEmailFragment.class);
        if (email != null) {
            tap(login, R.id.frameChangeMode);
            type(login, R.id.etMail, email);
            tap(login, R.id.registrationButton);
        } else {
            keys(login, phoneDigits);
            tap(login, R.id.registrationButtonPhone);
        }
        return await(LoginPassFragment.class);
    }

    /** The app started anew after the account (phone, e-mail) signed up on this device: Home shows. */
    AuthClient signedIn(String phone, String email) throws InterruptedException {
        return signedIn(phone, email, account(phone, email));
    }

    /** The app started anew, signed in with the account's password on this device (a session of its own): Home shows. */
    AuthClient signedIn(String phone, String email, AuthClient account) throws InterruptedException {
        if (account == null) {
            AuthClient client = AuthClientFactory.create(RuntimeEnvironment.getApplication(), Environment2.TEST, false, true);
            RegisterRequest login = new RegisterRequest();
            login.setPhoneNumber(phone);
            login.setEmail(email);
            login.setPassword("secret");
            final AtomicReference<String> result = new AtomicReference<>();
            client.register(login, new CountryOrganizationsCallback() {
                @Override public void onStart() { result.set("ok"); }
                @Override public void onCountriesLoaded(java.util.ArrayList<Country> countries) { result.set("ok"); }
                @Override public void onOrganizationsLoaded(java.util.ArrayList<Organization> organizations) { result.set("ok"); }
                @Override public void onError(APIError error) { result.set("error"); }
                @Override public void onFinish() { result.set("ok"); }
                @Override public void onFinishError(APIError error) { result.set("ok"); }
            });
            waitFor(result);
        }
        ESTApp.instance.auth = AuthClientFactory.create(ESTApp.instance, Environment2.PROD, true, true);
        open();
        await(HomeFragment.class);
        return ESTApp.instance.auth;
    }
}
