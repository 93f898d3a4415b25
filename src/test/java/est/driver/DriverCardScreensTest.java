package est.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;


import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.driver.frag.AboutCarFragment;
import app.driver.frag.AboutMeFragment;
import app.driver.frag.AccountsScreensTest;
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
import est.auth.callbacks.CountryOrganizationsCallback;
import est.auth.callbacks.DoubleErrorActionCallback;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** P1-P9 through ESTActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DriverCardScreensTest extends StandInTest {

    // The phone's GPS gives a fresh fix at each idle round (see StandInTest.gps).
    { locating = true; }

    @BeforeClass
    public static void startServers() throws Exception {
        StandInTest.startServers();
        System.setProperty("est.feedback.url", "http://127.0.0.1:" + auth.getPort() + "/feedback/");
    }

    /** Registers a driver by e-mail at the auth stand-in and signs the app's client in (status 3). */
    static void signIn() throws Exception {
        // The locating flag is saved and forced on only for the sign-in, then put back so the
        // calling test keeps its own setting afterwards.
        boolean was = locating;
        locating = true;
        AccountSignupRequest signup = new AccountSignupRequest();
        signup.setEmail("card@example.com");
        signup.setPassword("secret");
        RegisterRequest login = new RegisterRequest();
        login.setEmail("card@example.com");
        login.setPassword("secret");
        // The same address and password serve for sign-up and login; 3 is the status passed for
        // the sign-in, checked as a lower bound right after.
        signIn(signup, login, 3);
        assertTrue(ESTApp.instance.auth.getUserStatus() >= 3);
        locating = was;
    }

    // P1: the driver card opens on "about me" and its tab titles switch to the car and document pages; the
    // documents mark of the car the driver works on stays on until his passport and licence are saved.
    @Test
    public void driverCardShowsItsThreeTabs() throws Exception {
        // The documents page opens first so the organisation is known; car id 5 is then pushed
        // from dispatch and awaited in the session before the card screen opens on tab 0.
        ESTActivity a = documents();
        dispatch.setCarId(5);
        waitFor(() -> ESTApp.instance.session.driverState.getCarId() == 5);
        a.showDriverCardsScreen(0, TransitionType.NoAnimation);
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof DriverCardPagerFragment);
        ViewPager pager = (ViewPager) a.findViewById(R.id.vpPager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(pages(a).contains(DriverCardAboutMeFragment.class));
        // Each tab title is tapped, and slide lets the page move in before the pager's item and
        // its resumed pages are read.
        tap(a.findViewById(R.id.tabTitleFrameL1));
        slide(a);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pages(a).contains(AboutCarFragment.class));
        tap(a.findViewById(R.id.tabTitleFrameL2));
        slide(a);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(pages(a).contains(DriverDocumentsFragment.class));

        // The mark is expected to show at first, then to be invisible once both forms are saved,
        // each with only a series typed.
        await(() -> a.findViewById(R.id.ivIndicatorDocs).getVisibility() == View.VISIBLE);
        open(a, R.id.framePassport, app.driver.frag.PassportFragment.class);
        type(a, R.id.etSeries, "4510");
        save(a);
        open(a, R.id.frameLicense, app.driver.frag.LicenseFragment.class);
        type(a, R.id.etSeries, "77АВ");
        save(a);
        idle(60);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ivIndicatorDocs).getVisibility());
        dispatch.setCarId(0);
    }

    /** The pager's page slides in as the screen draws its frames, and the user waits for it. */
    static void slide(ESTActivity a) throws Exception {
        idle(5);
        View screen = a.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which must be above zero on both sides or
        // createBitmap throws, so the window has to be laid out before this point.
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // 50 rounds of 20 ms move the main looper's clock on by one second, and the screen is
        // drawn after each round so steps driven by drawing run too.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            screen.draw(frame);
        }
    }

    static List<Class<?>> pages(ESTActivity a) {
        List<Class<?>> pages = new ArrayList<>();
        // Only resumed children of the current fragment count, so a page the manager holds but has
        // not resumed is left out.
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
        // showCreditCardsScreen leads to AboutMeFragment, the screen holding the personal fields,
        // which the wait and assert check.
        a.showCreditCardsScreen(TransitionType.NoAnimation, false);
        waitFor(() -> a.getCurrentFragment() instanceof AboutMeFragment);
        assertTrue(a.getCurrentFragment() instanceof AboutMeFragment);
        type(a, R.id.etFamily, "Иванов");
        type(a, R.id.etName, "Пётр");
        tap(a.findViewById(R.id.frameMale));
        tap(a.findViewById(R.id.frameBirthDate));
        idle(2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 4 is May and the server is expected to hold
        // 1990-05-15.
        picker.updateDate(1990, 4, 15);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        idle(2);
        tap(a.findViewById(R.id.actionbarSaveButton));
        idle(10);

        AuthClient other = AuthClientFactory.create(a, Environment2.TEST, false, true);
        RegisterRequest login = new RegisterRequest();
        login.setEmail("card@example.com");
        login.setPassword("secret");
        // Every callback is empty; success shows only through the wait for the user status to
        // reach 3.
        other.register(login, new CountryOrganizationsCallback() {
            @Override public void onStart() {}
            @Override public void onCountriesLoaded(ArrayList<Country> countries) {}
            @Override public void onOrganizationsLoaded(ArrayList<Organization> organizations) {}
            @Override public void onError(APIError error) {}
            @Override public void onFinish() {}
            @Override public void onFinishError(APIError error) {}
        });
        waitFor(() -> other.getUserStatus() >= 3);
        PersonInfoUpdate person = other.getPersonInfo();
        assertEquals("Пётр", person.getFirstName());
        assertEquals("Иванов", person.getLastName());
        // The male frame tapped above is stored as "M".
        assertEquals("M", person.getGender());
        assertEquals("1990-05-15", person.getBirthDate());
    }

    /** A finger tap on a view that reads touches (the card frame). */
    static void touch(View v) {
        inSight(v);
        // Down at time 0 and up at 10 ms, both at (5, 5), are dispatched straight to the view as a
        // short press at one point rather than a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Tap on the card frame (opens the pager of cards), then on the card pager's page. */
    static void tapCardPage(ESTActivity a, int page) throws Exception {
        touch(a.findViewById(R.id.flCreditCard));
        // A one-second idle on the main looper lets the card pager open before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        // false turns the scroll animation off, so the page is current at once.
        pager.setCurrentItem(page, false);
        idle(2);
        // Pager pages are found by tag, the prefix followed by the index, e.g.
        // "ENCHANTED_VIEWPAGER_POSITION1" for page 1.
        tap(pager.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION" + page));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    // P3: two cards added on the card web page, the second made the default and saved, the first
    // deleted; each time the screen shows the list the auth stand-in holds.
    @Test
    public void cardsAddedMadeDefaultAndDeleted() throws Exception {
        ESTActivity a = start();
        signIn();
        // Name, gender and birth date are put on the server through the app's own client rather
        // than through the form, and idle(5) follows before the card screen opens.
        PersonInfoUpdate person = new PersonInfoUpdate();
        person.setFirstName("Пётр");
        person.setLastName("Иванов");
        person.setGender("M");
        person.setBirthDate("1990-05-15");
        ESTApp.instance.auth.updatePersonInfo(person, new DoubleErrorActionCallback() {
            @Override public void onStart() {}
            @Override public void onError(APIError error) {}
            @Override public void onFinish() {}
            @Override public void onFinishError(APIError error) {}
        });
        idle(5);
        a.showCreditCardsScreen(TransitionType.NoAnimation, false);
        AccountsScreensTest.waitFor(a, AboutMeFragment.class);
        touch(a.findViewById(R.id.flCreditCard));
        AccountsScreensTest.waitFor(a, CardWebFragment.class);
        // a page of the bank's without an orderId stays in the web view
        android.webkit.WebView web = (android.webkit.WebView) a.findViewById(R.id.webView);
        String form = shadowOf(web).getLastLoadedUrl();
        // The web view client is asked directly about the form's URL plus "?step=2", and the last
        // loaded URL then shows that load went ahead inside the web view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, form + "?step=2");
        idle(2);
        assertEquals(form + "?step=2", shadowOf(web).getLastLoadedUrl());
        assertTrue(a.getCurrentFragment() instanceof CardWebFragment);
        // The card number goes to the card web page through AccountsScreensTest.bindOnCardWeb,
        // after which AboutMeFragment is awaited.
        AccountsScreensTest.bindOnCardWeb(a, "4111111111111111");
        AccountsScreensTest.waitFor(a, AboutMeFragment.class);
        // The number shows its first six and last four digits: 4111111111111111 becomes "4111 11**
        // **** 1111".
        assertEquals("4111 11** **** 1111", ((android.widget.TextView) a.findViewById(R.id.lstvCardNumber)).getText().toString());

        // Page 1, with one card bound, opens the card web page again for a second card.
        tapCardPage(a, 1);
        AccountsScreensTest.waitFor(a, CardWebFragment.class);
        AccountsScreensTest.bindOnCardWeb(a, "5555555555554444");
        AccountsScreensTest.waitFor(a, AboutMeFragment.class);
        // Two cards give three pages, one page more than cards.
        assertEquals(3, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());

        // Page 1 is now the second card; choosing it and saving makes it the active one, as the
        // two asserts on getCreditCards check.
        tapCardPage(a, 1);
        tap(a.findViewById(R.id.actionbarSaveButton));
        AccountsScreensTest.waitFor(a, DriverCardPagerFragment.class);
        assertTrue(ESTApp.instance.auth.getCreditCards().get(1).isActive());
        assertTrue(!ESTApp.instance.auth.getCreditCards().get(0).isActive());

        a.showCreditCardsScreen(TransitionType.NoAnimation, false);
        AccountsScreensTest.waitFor(a, AboutMeFragment.class);
        // The card pager is opened again, and the shown card's delete is confirmed with the
        // alert's positive button.
        touch(a.findViewById(R.id.flCreditCard));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(a.findViewById(R.id.flDeleteButton));
        idle(2);
        tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idle(10);
        // The progress view is expected back at GONE once the delete has run, before the screen is
        // reopened.
        assertEquals(View.GONE, a.findViewById(R.id.flProgress).getVisibility());
        a.showCreditCardsScreen(TransitionType.NoAnimation, false);
        AccountsScreensTest.waitFor(a, AboutMeFragment.class);
        // One card left gives two pages, and the remaining card is 5555555555554444, shown as
        // "5555 55** **** 4444".
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("5555 55** **** 4444", ((android.widget.TextView) a.findViewById(R.id.lstvCardNumber)).getText().toString());
    }

    // P8: "on dinner" sends set-status 2; the pushed driver state carries it back.
    @Test
    public void dinnerReachesTheDispatchServer() throws Exception {
        ESTActivity a = connected();
        a.showDriverStatus(TransitionType.NoAnimation);
        idle(5);
        tap(a.findViewById(R.id.status_select_dinner));
        // Asserted once more after waitFor, so the test checks the state itself rather than how
        // the wait ended.
        waitFor(() -> ESTApp.instance.session.driverState.getState() == 2);
        assertEquals(2, ESTApp.instance.session.driverState.getState());
    }

    static CarInfo lada() {
        Gson gson = new Gson();
        CarInfo info = new CarInfo();
        info.setBrand(gson.fromJson("{\"id_car_brand\":1,\"car_brand_name\":\"Лада\"}", CarBrand.class));
        info.setModelLine(gson.fromJson("{\"id_car_model_line\":11,\"id_car_brand\":1,\"car_model_line_name\":\"Веста\"}", CarModelLine.class));
        info.setModel(gson.fromJson("{\"id_car_model\":111,\"id_car_model_line\":11,\"car_model_name\":\"седан\"}", CarModel.class));
        info.setColor(gson.fromJson("{\"id_car_color\":3,\"car_color_name\":\"Жёлтый\"}", CarColor.class));
        info.setYear(2018);
        // Plate mask 2 for country 643, priority 2, with the mask L000LL[00] that the car form
        // checks numbers against.
        info.setRegnumMask(gson.fromJson("{\"id_car_regnum_mask\":2,\"id_country\":643,\"priority\":2,\"mask\":\"L000LL[00]\"}", CarRegnumMask.class));
        return info;
    }

    // P6: the car form refuses a number that does not fill the plate mask, and sends a full one.
    @Test
    public void carFormRefusesABadNumberAndSavesAGoodOne() throws Exception {
        ESTActivity a = connected();
        CarInfo info = lada();
        // An empty DriverCar opens the form for a new car with the lada() details.
        a.showCarEdit(new DriverCar(), info, TransitionType.NoAnimation);
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof CarEditFragment);

        // А12ВС77 has only two digits after the first letter, where 000 in L000LL[00] asks for
        // three, so the form shows the mask error and no car is added.
        type(a.findViewById(R.id.etRegnum), "А12ВС77");
        tap(a.findViewById(R.id.saveButton));
        idle(5);
        assertEquals("Номер не подходит к маске L000LL[00]", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ESTApp.instance.session.cars.getList().size());

        // А123ВС77 gives a letter, three digits, two letters and region 77, which fills the mask,
        // and the car list grows to one.
        type(a.findViewById(R.id.etRegnum), "А123ВС77");
        tap(a.findViewById(R.id.saveButton));
        waitFor(() -> ESTApp.instance.session.cars.getList().size() != 0);
        assertEquals(1, ESTApp.instance.session.cars.getList().size());
    }

    /** Signed in, connected, with the organisation the documents belong to; opens the documents tab. */
    static ESTActivity documents() throws Exception {
        // Organisation 7 is pushed from dispatch and awaited in the session before tab 2, the
        // documents page, opens.
        ESTActivity a = start();
        signIn();
        connect();
        dispatch.setModel("organization", new JSONObject().put("id", 7));
        waitFor(() -> ESTApp.instance.session.organization.getData() != null);
        a.showDriverCardsTab(2, true, TransitionType.NoAnimation);
        idle(5);
        return a;
    }

    static void open(ESTActivity a, int frame, Class<?> screen) throws Exception {
        // The tap goes to the view in the activity; the test then waits for the current fragment
        // to be of the given class and asserts it.
        tap(a.findViewById(frame));
        waitFor(() -> screen.isInstance(a.getCurrentFragment()));
        assertTrue(screen.isInstance(a.getCurrentFragment()));
    }

    static String text(ESTActivity a, int id) {
        // Views are looked up in the current fragment's own view, so the same id in another
        // fragment still in the activity is not picked up.
        return ((android.widget.TextView) a.getCurrentFragment().getView().findViewById(id)).getText().toString();
    }

    static void type(ESTActivity a, int id, String value) {
        type(a.getCurrentFragment().getView().findViewById(id), value);
    }

    /** The passport form, opened from the documents page. */
    static ESTActivity passportForm() throws Exception {
        ESTActivity a = documents();
        open(a, R.id.framePassport, app.driver.frag.PassportFragment.class);
        return a;
    }

    /** Saves the document form: back on the driver card. */
    static void save(ESTActivity a) throws Exception {
        // Saving is judged by the return to DriverCardPagerFragment.
        tap(a.findViewById(R.id.actionbarSaveButton));
        waitFor(() -> a.getCurrentFragment() instanceof DriverCardPagerFragment);
        assertTrue(a.getCurrentFragment() instanceof DriverCardPagerFragment);
        idle(5);
    }

    // P4: a passport typed on the form is saved at the auth stand-in and shown again on reopening.
    @Test
    public void passportIsSavedAndReadBack() throws Exception {
        // Street and building are filled and the corps is left empty, which the form accepts
        // because only one of the two is given.
        ESTActivity a = passportForm();
        type(a, R.id.etSeries, "4510");
        type(a, R.id.etNumber, "123456");
        type(a, R.id.etIssuer, "ОВД Тверского р-на");
        type(a, R.id.etAddressStreet, "Тверская");
        type(a, R.id.etAddressBuilding, "3");
        save(a);
        // Reopening the form shows the saved values, the empty corps included.
        open(a, R.id.framePassport, app.driver.frag.PassportFragment.class);
        assertEquals("4510", text(a, R.id.etSeries));
        assertEquals("123456", text(a, R.id.etNumber));
        assertEquals("ОВД Тверского р-на", text(a, R.id.etIssuer));
        assertEquals("Тверская", text(a, R.id.etAddressStreet));
        assertEquals("3", text(a, R.id.etAddressBuilding));
        assertEquals("", text(a, R.id.etAddressCorps));
        // Stored under the passport's own fields: the building as address kind 2 with its number.
        final est.auth.Responses.Passport[] stored = {null};
        ESTApp.instance.auth.loadPassport(7, new est.auth.callbacks.PassportCallback() {
            @Override public void onPassportLoaded(est.auth.Responses.Passport passport) { stored[0] = passport; }
            @Override public void onError(APIError error) { }
        });
        waitFor(() -> stored[0] != null);
        assertEquals("4510", stored[0].getSeries());
        assertEquals("Тверская", stored[0].getStreet());
        assertEquals(Long.valueOf(2L), stored[0].getRegistrationId());
        assertEquals("3", stored[0].getDivisionCode());
    }

    // The passport form takes a corps or a building, not both.
    @Test
    public void passportWithCorpsAndBuildingIsRefused() throws Exception {
        ESTActivity a = passportForm();
        type(a, R.id.etSeries, "4599");
        // Both corps 2 and building 3 are typed, so saving is refused with a toast and the form
        // stays open.
        type(a, R.id.etAddressCorps, "2");
        type(a, R.id.etAddressBuilding, "3");
        tap(a.findViewById(R.id.actionbarSaveButton));
        idle(5);
        assertEquals("Необходимо указать либо корпус, либо строение.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.getCurrentFragment() instanceof app.driver.frag.PassportFragment);
    }

    // P5: a licence with categories B, E and X is saved and shown again with them on reopening.
    @Test
    public void licenceWithCategoriesIsSavedAndReadBack() throws Exception {
        ESTActivity a = documents();
        open(a, R.id.frameLicense, app.driver.frag.LicenseFragment.class);
        type(a, R.id.etSeries, "77АВ");
        type(a, R.id.etNumber, "654321");
        android.widget.GridView grid = (android.widget.GridView) a.findViewById(R.id.gvLicenseCategories);
        // Grid positions 1, 4 and 5 are tapped; the reopened form is expected to show B, E and X
        // checked.
        for (int position : new int[] {1, 4, 5})
            tapItem(grid, position);
        save(a);
        open(a, R.id.frameLicense, app.driver.frag.LicenseFragment.class);
        assertEquals("77АВ", text(a, R.id.etSeries));
        assertEquals("654321", text(a, R.id.etNumber));
        StringBuilder checked = new StringBuilder();
        // The categories field of the reopened LicenseFragment is read directly, and names are
        // appended in list order, so the result does not depend on tap order.
        for (est.driver.items.LicenseCategoryItem item : ((app.driver.frag.LicenseFragment) a.getCurrentFragment()).categories)
            if (item.isChecked())
                checked.append(item.getName());
        assertEquals("BEX", checked.toString());
    }

    /** The camera device: the 4-argument takePicture hands the JPEG callback the picture set here. */
    @Implements(android.hardware.Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Set by the test before the shutter is pressed; static because Robolectric creates the
         * shadow itself, so the test has no instance to hand the picture to.
         */
        static byte[] picture;
        @RealObject android.hardware.Camera real;

        @Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                                   android.hardware.Camera.PictureCallback postview, final android.hardware.Camera.PictureCallback jpeg) {
            // shutter, raw and postview are ignored; the JPEG callback is posted to the main
            // looper, so it runs on a later idle round, not inside takePicture.
            new android.os.Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture, real));
        }
    }

    // P7: a photo taken for a car already on the server is cropped to the circle and uploaded to the auth stand-in; a
    // round thing in the picture arrives round.
    @Test
    @Config(shadows = JpegCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void carPhotoIsTakenCroppedAndUploaded() throws Exception {
        // NATIVE graphics mode makes bitmap drawing and JPEG coding and decoding work on real
        // pixels, which the pixel counts at the end need; JpegCamera stands in for takePicture.
        ESTActivity a = start();
        signIn();
        connect();
        a.showCarEdit(new DriverCar(), lada(), TransitionType.NoAnimation);
        idle(5);
        type(a.findViewById(R.id.etRegnum), "А123ВС77");
        // The car is first created through the form and is expected at index before, after the
        // cars already in the session.
        int before = ESTApp.instance.session.driverCars.size();
        tap(a.findViewById(R.id.saveButton));
        waitFor(() -> a.getCurrentFragment() instanceof DriverCardPagerFragment);
        assertEquals(before + 1, ESTApp.instance.session.driverCars.size());
        DriverCar car = ESTApp.instance.session.driverCars.get(before);

        // Camera permission and a back camera with id 0 and orientation 90 are set up before the
        // camera screen opens.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // A 640 by 480 yellow picture with a red circle of radius 100 at its centre; yellow has
        // full green and red has none, which the counts below rely on.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888);
        shot.eraseColor(android.graphics.Color.YELLOW);
        android.graphics.Paint red = new android.graphics.Paint();
        red.setColor(android.graphics.Color.RED);
        new android.graphics.Canvas(shot).drawCircle(320, 240, 100, red);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        shot.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        JpegCamera.picture = jpeg.toByteArray();

        CarInfo info = lada();
        info.setRegnum("А123ВС77");
        a.showCarEdit(car, info, TransitionType.NoAnimation);
        idle(5);
        tap(a.findViewById(R.id.ivPhoto1));
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof app.driver.frag.CarCameraFragment);
        android.view.SurfaceView surface = (android.view.SurfaceView) a.findViewById(R.id.surfaceView);
        // The surface gets only a fake holder here, so each callback registered on it is told
        // surfaceCreated by hand; the list is copied first so a callback that changes it does not
        // break the loop.
        for (android.view.SurfaceHolder.Callback c : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks()))
            c.surfaceCreated(surface.getHolder());
        // The photo button takes the picture through JpegCamera, the edit screen's save returns to
        // the car form, and the car form's save ends on the card pager before the upload is read.
        tap(a.findViewById(R.id.flButtonPhoto));
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof app.driver.frag.CarPhotoEditFragment);
        tap(a.findViewById(R.id.saveButton));
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof CarEditFragment);
        tap(a.findViewById(R.id.saveButton));
        waitFor(() -> a.getCurrentFragment() instanceof DriverCardPagerFragment);
        assertTrue(a.getCurrentFragment() instanceof DriverCardPagerFragment);

        java.net.URL stored = new java.net.URL("http://127.0.0.1:" + auth.getPort() + "/upload/cars/" + car.getId() + "/front_left");
        try (java.io.InputStream in = stored.openStream()) {
            android.graphics.Bitmap sent = android.graphics.BitmapFactory.decodeStream(in);
            // The uploaded picture is expected to be square at 800 by 800.
            assertEquals(800, sent.getWidth());
            assertEquals(800, sent.getHeight());
            // Along row 400 and column 400, pixels with green below 128 count as the red circle,
            // since the yellow background has green near 255.
            int wide = 0, high = 0;
            for (int i = 0; i < 800; i++) {
                wide += android.graphics.Color.green(sent.getPixel(i, 400)) < 128 ? 1 : 0;
                high += android.graphics.Color.green(sent.getPixel(400, i)) < 128 ? 1 : 0;
            }
            // The circle must keep its shape, width over height equal to 1 within 0.05; for
            // example 130 wide against 120 high gives 1.08 and fails with the message "130x120".
            assertEquals(wide + "x" + high, 1, wide / (float) high, 0.05);
        }
    }

    // The car page shows the region of a car the dispatch lists with two digits under a three-digit region mask.
    @Test
    public void carWithAShortRegionShowsItWhole() throws Exception {
        ESTActivity a = start();
        signIn();
        connect();
        // the plate masks, loaded as the car form's country picker loads them
        a.showCarEdit(new DriverCar(), lada(), TransitionType.NoAnimation);
        idle(5);
        // The mask frame opens DriverDocsFragment as the country picker, and clicking "Россия"
        // there brings the car form back.
        open(a, R.id.frameCarMask, app.driver.frag.DriverDocsFragment.class);
        click(a.getCurrentFragment().getView(), "Россия");
        AccountsScreensTest.waitFor(a, CarEditFragment.class);
        // Dispatch pushes one car, id 9, with mask 1 and the same brand, line, model and colour
        // ids as lada().
        dispatch.setModel("car-list", new JSONObject().put("cars", new JSONArray().put(new JSONObject()
                .put("car-id", 9).put("car-regnum", "А123ВС77").put("car-regnum-mask", 1).put("car-brand-id", 1).put("car-model-line-id", 11)
                .put("car-model-id", 111).put("car-color-id", 3).put("car-manufacture-year", 2018))));
        // The wait asks for exactly one session car, with id 9, so no other car can satisfy it.
        waitFor(() -> ESTApp.instance.session.driverCars.size() == 1 && ESTApp.instance.session.driverCars.get(0).getId() == 9);
        a.showDriverCardsTab(1, true, TransitionType.NoAnimation);
        slide(a);
        // А123ВС77 splits after six characters into the main part А123ВС and the region 77, both
        // digits shown.
        assertEquals("А123ВС", text(a, R.id.tvCarNumberMainPart));
        assertEquals("77", text(a, R.id.tvRegionCode));
    }

    /** Signed in and connected; About opened on its feedback tab and the feedback form opened from it. */
    static ESTActivity feedbackForm() throws Exception {
        ESTActivity a = start();
        signIn();
        connect();
        // About opens on tab 0; tapping the second tab title and sliding brings in the feedback
        // page, whose comment button opens the form.
        a.showAboutTab(0, TransitionType.NoAnimation);
        idle(5);
        tap(a.findViewById(R.id.tabTitleFrameL1));
        slide(a);
        assertTrue(pages(a).contains(app.driver.frag.AboutFeedbackFragment.class));
        tap(a.findViewById(R.id.commentButton));
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof app.driver.frag.FeedbackFragment);
        return a;
    }

    // P9: About's feedback tab opens the form, and the message typed there reaches the feedback stand-in.
    @Test
    public void feedbackIsSentFromAbout() throws Exception {
        // A fixed ANDROID_ID is written to secure settings before the form opens, since the device
        // id sent with the feedback starts with it.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5a1e0c3d9b7f2468");
        ESTActivity a = feedbackForm();
        type(a, R.id.fr_feedback_message, "Спасибо за приложение");
        tap(a.findViewById(R.id.txv_send));
        waitFor(() -> a.getCurrentFragment() instanceof app.driver.frag.AboutPagerFragment);
        assertEquals(a.getString(R.string.fb_sended), ShadowToast.getTextOfLatestToast());
        java.util.Map<String, String> sent = auth.getFeedbacks().get(auth.getFeedbacks().size() - 1);
        assertEquals("Спасибо за приложение", sent.get("message"));
        assertEquals("card@example.com", sent.get("email"));
        // device_id is the ANDROID_ID and the driver state's session id joined by a colon.
        assertEquals("5a1e0c3d9b7f2468:" + ESTApp.instance.session.driverState.getSessionId(), sent.get("device_id"));
    }

    // The form refuses a message shorter than two letters and sends nothing.
    @Test
    public void feedbackWithoutMessageIsRefused() throws Exception {
        ESTActivity a = feedbackForm();
        // The count of stored feedbacks before sending, which must stay the same.
        int kept = auth.getFeedbacks().size();
        // " a " is three characters long, but with the spaces set aside only one letter remains.
        type(a, R.id.fr_feedback_message, " a ");
        tap(a.findViewById(R.id.txv_send));
        idle(5);
        assertEquals(a.getString(R.string.bf_err_nomessage), ShadowToast.getTextOfLatestToast());
        assertEquals(kept, auth.getFeedbacks().size());
    }
}
