package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import est.auth.AuthClient;
import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.callbacks.ActionWithFinishCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.frag.EnterRefCodeFragment;

/** Saved profiles and log-out, country → city → organisation, referral code, through ESTActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest extends SignInScreens {

    private Fragment settingsPage(int tab, Class<?> page) throws InterruptedException {
        activity.showSettingsTab(tab, TransitionType.NoAnimation);
        settle();
        return page(await(ViewPagerSettingsFragment.class), page);
    }

    /** Two saved profiles → Settings › Profiles switches to the other → Settings › Logout "here" ends that session and drops its profile; the PIN page of the one left follows and its PIN signs in. */
    @Test
    public void switchProfileThenLogOutHere() throws Exception {
        long first = account("+79991234580", null).getUserId();
        AuthClient client = signedIn("+79991234581", null);
        until(() -> client.getUserStatus() >= 5);
        assertEquals(2, client.getProfiles().size());
        for (UserProfile profile : client.getProfiles()) {
            profile.setConfirmationCode("1234");
            client.saveProfile(profile);
        }
        ListView list = settingsPage(3, ProfilesSettingsFragment.class).getView().findViewById(R.id.listView);
        int row = client.getProfiles().get(0).getUserId() == first ? 0 : 1;
        list.setSelection(row);
        tap(((ViewGroup) list.getChildAt(row - list.getFirstVisiblePosition())).getChildAt(0));
        await(HomeFragment.class);
        until(() -> client.getUserId() == first);

        tap(settingsPage(1, SettingsFragment.class), R.id.logoutButton);
        tap(await(LogoutFragment.class), R.id.logoutButton);
        until(() -> !client.isLoggedIn());
        Fragment pin = page(await(PinCodePagerFragment.class), PinCodeInputFragment.class);
        assertEquals(1, client.getProfiles().size());
        UserProfile other = client.getProfiles().get(0);
        assertTrue(other.getUserId() != first);
        type(pin, R.id.etPin, "1234");
        await(HomeFragment.class);
        until(() -> client.getUserId() == other.getUserId());
    }

    /** Signed in on the screens, Settings › Logout "everywhere" ends the account's session on another device as well; the start screen follows. */
    @Test
    public void logOutEverywhere() throws Exception {
        AuthClient otherDevice = account("+79991234582", null);
        Fragment pass = loginPass("9991234582", null);
        type(pass, R.id.etPass, "secret");
        tap(pass, R.id.registrationButton);
        await(HomeFragment.class);
        AuthClient client = ESTApp.instance.auth;
        tap(settingsPage(1, SettingsFragment.class), R.id.logoutButton);
        tap(await(LogoutFragment.class), R.id.logoutButtonAll);
        until(() -> !client.isLoggedIn());
        await(RocketFragment.class);
        final AtomicReference<String> result = new AtomicReference<>();
        otherDevice.runAction(new ActionWithFinishCallback() {
            @Override public void onSuccess() { result.set("signed in"); }
            @Override public void onFinish() { result.set("signed in"); }
            @Override public void onError(APIError error) { result.set("ended"); }
        });
        until(() -> result.get() != null);
        assertEquals("ended", result.get());
    }

    /**
     * No position fix: LoginEmail shows the default dialling code → LoginPass signs in → the city is
     * unknown: country list → city list → the city's two organisations to choose from → the one tapped → Home.
     */
    @Test
    public void countryCityOrganisation() throws Exception {
        chooseCity("+79991234590", "Санкт-Петербург");
        click(await(OrganizationSelectFragment.class).getView(), "Такси Санкт-Петербург 2");
        await(HomeFragment.class);
        AuthClient client = ESTApp.instance.auth;
        assertEquals("Санкт-Петербург", client.getCity().getName());
        assertEquals(203L, ESTApp.instance.getOrganizationId(client.getUserId()).longValue());
    }

    /** Signs in as a new account by its phone and chooses the city by name. */
    private void chooseCity(String phone, String city) throws Exception {
        located = false;
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        account(phone, null);
        open();
        tap(await(RocketFragment.class), R.id.btnNext);
        Fragment login = await(LoginEmailFragment.class);
        assertEquals("+7", text(login, R.id.tvCode));
        keys(login, phone.substring(2));
        tap(login, R.id.registrationButtonPhone);
        Fragment pass = await(LoginPassFragment.class);
        type(pass, R.id.etPass, "secret");
        tap(pass, R.id.registrationButton);
        pick(await(CountryListFragment.class), 0);
        click(await(SelectCityFragment.class).getView(), city);
    }

    /**
     * A city with no organisation for the driver opens the organisation list → EnterRefCode: an unknown code is
     * refused, another driver's code is applied; "Подключиться к организации" joins the city's default organisation.
     */
    @Test
    public void applyReferralCode() throws Exception {
        located = false;
        account("+79990000012", null);
        String code = auth.refcode("+79990000012");
        chooseCity("+79991234595", "Казань");
        tap(await(OrganizationListFragment.class), R.id.btnEnterRefcode);
        Fragment enter = await(EnterRefCodeFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        enter(enter, code.equals("ZZZZZZ") ? "YYYYYY" : "ZZZZZZ");
        settle();
        assertTrue(shown() instanceof EnterRefCodeFragment);
        enter(enter, code);
        tap(await(OrganizationListFragment.class), R.id.btnEnterRefcode);
        tap(await(EnterRefCodeFragment.class), R.id.connectESTButton);
        await(OrganizationListFragment.class);
        settle();
        click(shown().getView(), "Такси Казань");
        await(HomeFragment.class);
        assertEquals(104L, ESTApp.instance.getOrganizationId(ESTApp.instance.auth.getUserId()).longValue());
    }

    private void enter(Fragment screen, String code) {
        int[] boxes = {R.id.etPromoCodeText1, R.id.etPromoCodeText2, R.id.etPromoCodeText3,
                R.id.etPromoCodeText4, R.id.etPromoCodeText5, R.id.etPromoCodeText6};
        for (int i = 0; i < boxes.length; i++)
            type(screen, boxes[i], code.substring(i, i + 1));
    }
}
