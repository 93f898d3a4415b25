package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import est.auth.AuthClient;
import est.auth.AuthClientFactory;
import est.auth.Environment2;
import est.auth.Inner.model.UserProfile;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

/** Sign-in, registration, sign-in by device and by PIN through ESTActivity, as a user taps them, against the auth and dispatch stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest extends SignInScreens {

    /** Rocket → LoginEmail (e-mail) → LoginPass → signed in with person, city and organisation; Home shows. */
    @Test
    public void signInWithEmailAndPassword() throws Exception {
        account("+79991234567", "driver@example.com");
        Fragment pass = loginPass(null, "driver@example.com");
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

    /** A wrong password is refused: LoginPass stays with its divider red, no session. */
    @Test
    public void wrongPasswordRefused() throws Exception {
        account(null, "wrong@example.com");
        Fragment pass = loginPass(null, "wrong@example.com");
        type(pass, R.id.etPass, "secret9");
        tap(pass, R.id.registrationButton);
        settle();
        assertSame(pass, shown());
        assertFalse(ESTApp.instance.auth.isLoggedIn());
        int red = RuntimeEnvironment.getApplication().getColor(R.color.color_registration_divider_error);
        assertEquals(red, ((ColorDrawable) pass.getView().findViewById(R.id.dividerPass).getBackground()).getColor());
    }

    /** A saved profile with a PIN, its session ended → at start the PIN page offers that profile → the PIN signs in. */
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
        Fragment pin = page(pager, PinCodeInputFragment.class);
        type(pin, R.id.etPin, "9999");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.h10_pin_wrong), text(pin, R.id.tvTip));
        type(pin, R.id.etPin, "1234");
        await(HomeFragment.class);
        assertTrue(ESTApp.instance.auth.isLoggedIn());
        assertEquals(profile.getUserId(), ESTApp.instance.auth.getUserId());
    }

    /** The app started anew with the session kept → the person and saved organisation are loaded again: Settings › ЗАКАЗЫ names it, СИСТЕМА shows logout, the driver card opens. */
    @Test
    public void restartWithSessionKept() throws Exception {
        AuthClient account = account("+79991234569", null);
        ESTApp.instance.getPreferences().edit().putLong("organization" + account.getUserId(), 101).commit();
        AuthClient client = signedIn("+79991234569", null, account);
        until(() -> client.getUserId() == account.getUserId() && client.getUserStatus() >= 5
            && ESTApp.instance.settings.currentOrganization != null);
        activity.showSettingsTab(2, TransitionType.NoAnimation);
        settle();
        Fragment orders = page(await(ViewPagerSettingsFragment.class), OrdersSettingsFragment.class);
        assertEquals("Такси Москва", ((TextView) orders.getView().findViewById(R.id.itemValueOrganization)).getText().toString());
        activity.showSettingsTab(1, TransitionType.NoAnimation);
        settle();
        Fragment settings = page(await(ViewPagerSettingsFragment.class), SettingsFragment.class);
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.logoutButton).getVisibility());
        activity.showDriverCardsScreen(0, TransitionType.NoAnimation);
        await(DriverCardPagerFragment.class);
    }

    /** Rocket → LoginEmail with a new e-mail → PasswordRegistration → the account exists and is signed in. */
    @Test
    public void registerWithEmail() throws Exception {
        Fragment pass = registration("new@example.com");
        type(pass, R.id.etPass, "secret1");
        tap(pass, R.id.registrationButton);
        await(HomeFragment.class);
        assertTrue(ESTApp.instance.auth.isLoggedIn());
        assertNotNull(auth.refcode("new@example.com"));
    }

    /** A password under 6 characters is refused on the screen: no button, no account. */
    @Test
    public void shortPasswordRefused() throws Exception {
        Fragment pass = registration("short@example.com");
        type(pass, R.id.etPass, "abc12");
        assertEquals(View.GONE, pass.getView().findViewById(R.id.registrationButton).getVisibility());
        settle();
        assertSame(pass, shown());
        assertNull(auth.refcode("short@example.com"));
    }

    /** An address with a one-letter label (a@mail.x.ru) is taken: PasswordRegistration follows. */
    @Test
    public void emailWithAOneLetterLabelTaken() throws Exception {
        registration("a@mail.x.ru");
    }

    /** Start → LoginEmail with a new e-mail → PasswordRegistration. */
    private Fragment registration(String email) throws InterruptedException {
        open();
        tap(await(RocketFragment.class), R.id.btnNext);
        Fragment login = await(LoginEmailFragment.class);
        tap(login, R.id.frameChangeMode);
        type(login, R.id.etMail, email);
        tap(login, R.id.registrationButton);
        return await(PasswordRegistrationFragment.class);
    }

    /**
     * A device the dispatch side bound to a phone → Rocket finds the phone by the device → LoginEmail
     * shows it → PasswordRegistration sets the password on that account → signed in as it.
     */
    @Test
    public void setPasswordForKnownDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-3");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-3");
        auth.addDevice("dev-3", "imei-3", "+79991230003", 643);
        open();
        tap(await(RocketFragment.class), R.id.btnNext);
        Fragment login = await(LoginEmailFragment.class);
        assertEquals("+7", text(login, R.id.tvCode));
        tap(login, R.id.registrationButtonPhone);
        Fragment pass = await(PasswordRegistrationFragment.class);
        type(pass, R.id.etPass, "mine12");
        tap(pass, R.id.registrationButton);
        await(HomeFragment.class);
        assertTrue(ESTApp.instance.auth.isLoggedIn());
        // signed in with the phone and the new password: the stand-in holds that password now
        assertEquals("+79991230003", ESTApp.instance.auth.getPhone());
    }
}
