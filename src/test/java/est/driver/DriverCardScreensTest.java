package est.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.driver.frag.AboutCarFragment;
import app.driver.frag.AboutMeFragment;
import app.driver.frag.AccountsJobsTest;
import app.driver.frag.CardWebFragment;
import app.driver.frag.DriverCardAboutMeFragment;
import app.driver.frag.DriverCardPagerFragment;
import app.driver.frag.DriverDocumentsFragment;
import est.auth.AuthClient;
import est.auth.AuthClientFactory;
import est.auth.Environment2;
import est.auth.Inner.model.APIError;
import est.auth.Responses.PersonInfoUpdate;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.ActionFinishCallback;
import est.auth.callbacks.CountryOrganizationsCallback;
import est.auth.callbacks.DoubleErrorActionCallbackC;
import est.auth.payload.AccountSignupRequest;
import est.auth.payload.RegisterRequest;

import app.driver.frag.CarEditFragment;
import est.auth.Responses.CarBrand;
import est.auth.Responses.CarColor;
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarModel;
import est.auth.Responses.CarModelLine;
import est.auth.Responses.CarRegnumMask;
import est.driver.common.TransitionType;
import est.driver.json.DriverCar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AuthServer;
import stubs.DispatchServer;

/** P1, P2, P3, P6 and P8 through ESTActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DriverCardScreensTest {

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

    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ESTActivity start() throws Exception {
        ESTActivity a = Robolectric.buildActivity(ESTActivity.class).setup().get();
        idle(5);
        return a;
    }

    static void connect() throws Exception {
        ESTApp.instance.startConnector();
        for (int i = 0; i < 100 && (!ESTApp.instance.api.isConnected() || dispatch.getSession() == null); i++)
            idle(1);
        assertTrue(ESTApp.instance.api.isConnected());
    }

    /** Registers a driver by e-mail at the auth stand-in and signs the app's client in (status 3). */
    static void signIn() throws Exception {
        final boolean[] answered = {false};
        AccountSignupRequest signup = new AccountSignupRequest();
        signup.setEmail("card@example.com");
        signup.setPassword("secret");
        ESTApp.instance.auth.signup(signup, new ActionFinishCallback() {
            @Override public void onSuccess() { answered[0] = true; }
            @Override public void onError(APIError error) { answered[0] = true; }
            @Override public void onFinish() { answered[0] = true; }
            @Override public void onFinishError(APIError error) { answered[0] = true; }
        });
        for (int i = 0; i < 100 && !answered[0]; i++)
            idle(1);
        RegisterRequest login = new RegisterRequest();
        login.setEmail("card@example.com");
        login.setPassword("secret");
        ESTApp.instance.auth.register(login, new CountryOrganizationsCallback() {
            @Override public void onStart() {}
            @Override public void onCountriesLoaded(ArrayList<Country> countries) {}
            @Override public void onOrganizationsLoaded(ArrayList<Organization> organizations) {}
            @Override public void onError(APIError error) {}
            @Override public void onFinish() {}
            @Override public void onFinishError(APIError error) {}
        });
        for (int i = 0; i < 100 && ESTApp.instance.auth.getRetryCount() < 3; i++)
            idle(1);
        assertTrue(ESTApp.instance.auth.getRetryCount() >= 3);
    }

    // P1: the driver card opens on "about me" and its tab titles switch to the car and document pages.
    @Test
    public void driverCardShowsItsThreeTabs() throws Exception {
        ESTActivity a = start();
        signIn();
        a.showDriverCardsScreen(0, TransitionType.NoAnimation);
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof DriverCardPagerFragment);
        ViewPager pager = (ViewPager) a.findViewById(R.id.vpPager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(pages(a).contains(DriverCardAboutMeFragment.class));
        a.findViewById(R.id.tabTitleFrameL1).performClick();
        idle(5);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pages(a).contains(AboutCarFragment.class));
        a.findViewById(R.id.tabTitleFrameL2).performClick();
        idle(5);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(pages(a).contains(DriverDocumentsFragment.class));
    }

    static List<Class<?>> pages(ESTActivity a) {
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment f : a.getCurrentFragment().getChildFragmentManager().getFragments())
            if (f.isResumed())
                pages.add(f.getClass());
        return pages;
    }

    // P2: name, gender and birth date typed on "about me" reach the auth stand-in.
    @Test
    public void personalDataIsSavedAtTheAuthServer() throws Exception {
        ESTActivity a = start();
        signIn();
        a.showCreditCardsScreen(TransitionType.NoAnimation, false);
        for (int i = 0; i < 40 && !(a.getCurrentFragment() instanceof AboutMeFragment); i++)
            idle(1);
        assertTrue(a.getCurrentFragment() instanceof AboutMeFragment);
        ((EditText) a.findViewById(R.id.etFamily)).setText("Иванов");
        ((EditText) a.findViewById(R.id.etName)).setText("Пётр");
        a.findViewById(R.id.frameMale).performClick();
        a.findViewById(R.id.frameBirthDate).performClick();
        idle(2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2);
        a.findViewById(R.id.actionbarSaveButton).performClick();
        idle(10);

        AuthClient other = AuthClientFactory.create(a, Environment2.TEST, false, true);
        RegisterRequest login = new RegisterRequest();
        login.setEmail("card@example.com");
        login.setPassword("secret");
        other.register(login, new CountryOrganizationsCallback() {
            @Override public void onStart() {}
            @Override public void onCountriesLoaded(ArrayList<Country> countries) {}
            @Override public void onOrganizationsLoaded(ArrayList<Organization> organizations) {}
            @Override public void onError(APIError error) {}
            @Override public void onFinish() {}
            @Override public void onFinishError(APIError error) {}
        });
        for (int i = 0; i < 100 && other.getRetryCount() < 3; i++)
            idle(1);
        PersonInfoUpdate person = other.getPersonInfo();
        assertEquals("Пётр", person.getFirstName());
        assertEquals("Иванов", person.getLastName());
        assertEquals("M", person.getGender());
        assertEquals("1990-05-15", person.getBirthDate());
    }

    /** A finger tap on a view that reads touches (the card frame). */
    static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Tap on the card frame (opens the pager of cards), then on the card pager's page. */
    static void tapCardPage(ESTActivity a, int page) throws Exception {
        tap(a.findViewById(R.id.flCreditCard));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        pager.setCurrentItem(page, false);
        idle(2);
        pager.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION" + page).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    // P3: two cards added on the card web page, the second made the default and saved, the first
    // deleted; each time the screen shows the list the auth stand-in holds.
    @Test
    public void cardsAddedMadeDefaultAndDeleted() throws Exception {
        ESTActivity a = start();
        signIn();
        PersonInfoUpdate person = new PersonInfoUpdate();
        person.setFirstName("Пётр");
        person.setLastName("Иванов");
        person.setGender("M");
        person.setBirthDate("1990-05-15");
        ESTApp.instance.auth.updatePersonInfo(person, new DoubleErrorActionCallbackC() {
            @Override public void onStart() {}
            @Override public void onError(APIError error) {}
            @Override public void onFinish() {}
            @Override public void onFinishError(APIError error) {}
        });
        idle(5);
        a.showCreditCardsScreen(TransitionType.NoAnimation, false);
        AccountsJobsTest.waitFor(a, AboutMeFragment.class);
        tap(a.findViewById(R.id.flCreditCard));
        AccountsJobsTest.waitFor(a, CardWebFragment.class);
        // a page of the bank's without an orderId stays in the web view
        android.webkit.WebView web = (android.webkit.WebView) a.findViewById(R.id.webView);
        String form = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, form + "?step=2");
        idle(2);
        assertEquals(form + "?step=2", shadowOf(web).getLastLoadedUrl());
        assertTrue(a.getCurrentFragment() instanceof CardWebFragment);
        AccountsJobsTest.bindOnCardWeb(a, "4111111111111111");
        AccountsJobsTest.waitFor(a, AboutMeFragment.class);
        assertEquals("4111 11** **** 1111", ((android.widget.TextView) a.findViewById(R.id.lstvCardNumber)).getText().toString());

        tapCardPage(a, 1);
        AccountsJobsTest.waitFor(a, CardWebFragment.class);
        AccountsJobsTest.bindOnCardWeb(a, "5555555555554444");
        AccountsJobsTest.waitFor(a, AboutMeFragment.class);
        assertEquals(3, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());

        tapCardPage(a, 1);
        a.findViewById(R.id.actionbarSaveButton).performClick();
        AccountsJobsTest.waitFor(a, DriverCardPagerFragment.class);
        assertTrue(ESTApp.instance.auth.getCreditCards().get(1).isActive());
        assertTrue(!ESTApp.instance.auth.getCreditCards().get(0).isActive());

        a.showCreditCardsScreen(TransitionType.NoAnimation, false);
        AccountsJobsTest.waitFor(a, AboutMeFragment.class);
        tap(a.findViewById(R.id.flCreditCard));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        a.findViewById(R.id.flDeleteButton).performClick();
        idle(2);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        a.showCreditCardsScreen(TransitionType.NoAnimation, false);
        AccountsJobsTest.waitFor(a, AboutMeFragment.class);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("5555 55** **** 4444", ((android.widget.TextView) a.findViewById(R.id.lstvCardNumber)).getText().toString());
    }

    // P8: "on dinner" sends set-status 2; the pushed driver state carries it back.
    @Test
    public void dinnerReachesTheDispatchServer() throws Exception {
        ESTActivity a = start();
        connect();
        a.showDriverStatus(TransitionType.NoAnimation);
        idle(5);
        a.findViewById(R.id.status_select_dinner).performClick();
        for (int i = 0; i < 100 && ESTApp.instance.session.driverState.getState() != 2; i++)
            idle(1);
        assertEquals(2, ESTApp.instance.session.driverState.getState());
    }

    // P6: the car form refuses a number that does not fill the plate mask, and sends a full one.
    @Test
    public void carFormRefusesABadNumberAndSavesAGoodOne() throws Exception {
        ESTActivity a = start();
        connect();
        Gson gson = new Gson();
        CarInfo info = new CarInfo();
        info.setBrand(gson.fromJson("{\"id_car_brand\":1,\"car_brand_name\":\"Лада\"}", CarBrand.class));
        info.setModelLine(gson.fromJson("{\"id_car_model_line\":11,\"id_car_brand\":1,\"car_model_line_name\":\"Веста\"}", CarModelLine.class));
        info.setModel(gson.fromJson("{\"id_car_model\":111,\"id_car_model_line\":11,\"car_model_name\":\"седан\"}", CarModel.class));
        info.setColor(gson.fromJson("{\"id_car_color\":3,\"car_color_name\":\"Жёлтый\"}", CarColor.class));
        info.setYear(2018);
        info.setRegnumMask(gson.fromJson("{\"id_car_regnum_mask\":2,\"id_country\":643,\"priority\":2,\"mask\":\"L000LL[00]\"}", CarRegnumMask.class));
        a.showCarEdit(new DriverCar(), info, TransitionType.NoAnimation);
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof CarEditFragment);

        ((EditText) a.findViewById(R.id.etRegnum)).setText("А12ВС77");
        a.findViewById(R.id.saveButton).performClick();
        idle(5);
        assertEquals("Номер не подходит к маске L000LL[00]", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ESTApp.instance.session.cars.getList().size());

        ((EditText) a.findViewById(R.id.etRegnum)).setText("А123ВС77");
        a.findViewById(R.id.saveButton).performClick();
        for (int i = 0; i < 100 && ESTApp.instance.session.cars.getList().size() == 0; i++)
            idle(1);
        assertEquals(1, ESTApp.instance.session.cars.getList().size());
    }
}
