package est.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.DriverLicense;
import est.auth.Responses.Organization;
import est.auth.Responses.Passport;
import est.auth.callbacks.ActionFinishCallback;
import est.auth.callbacks.BooleanCallback;
import est.auth.callbacks.CountryOrganizationsCallback;
import est.auth.callbacks.DriverLicenseCallback;
import est.auth.callbacks.PassportCallback;
import est.auth.callbacks.ProgressCallback;
import est.auth.callbacks.StatusCallback;
import est.auth.payload.AccountSignupRequest;
import est.auth.payload.RegisterRequest;
import stubs.AuthServer;

/**
 * The rule behind the driver card's attention marks: which of passport and licence are missing,
 * through the sign-in client and the auth stand-in (the screens' jobs: DriverCardScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DriverCardDataTest {
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private AuthServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AuthServer(0);
        server.start();
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("ESTAuthSavedData", 0).edit()
                .putString("auth_base_url", "http://127.0.0.1:" + server.getPort() + "/").commit();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object next() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object event = events.poll();
            if (event != null) return event;
            Thread.sleep(10);
        }
        throw new AssertionError("no callback");
    }

    private AuthClient signedIn() throws InterruptedException {
        AccountSignupRequest signup = new AccountSignupRequest();
        signup.setPhoneNumber("+79991234567");
        signup.setCountryId(643L);
        signup.setPassword("secret");
        AuthClientFactory.create(context, Environment2.TEST, false, true).signup(signup, new ActionFinishCallback() {
            @Override public void onSuccess() { events.add("registered"); }
            @Override public void onError(APIError error) { events.add(error); }
            @Override public void onFinish() { events.add("incomplete"); }
            @Override public void onFinishError(APIError error) { events.add(error); }
        });
        assertEquals("registered", next());
        AuthClient client = AuthClientFactory.create(context, Environment2.TEST, false, true);
        RegisterRequest login = new RegisterRequest();
        login.setPhone("+79991234567");
        login.setPassword("secret");
        client.register(login, new CountryOrganizationsCallback() {
            @Override public void onStart() { }
            @Override public void onCountriesLoaded(ArrayList<Country> countries) { }
            @Override public void onOrganizationsLoaded(ArrayList<Organization> organizations) { events.add("in"); }
            @Override public void onError(APIError error) { events.add(error); }
            @Override public void onFinish() { events.add("in"); }
            @Override public void onFinishError(APIError error) { events.add(error); }
        });
        assertEquals("in", next());
        return client;
    }

    private BooleanCallback flags() {
        return new BooleanCallback() {
            @Override public void onSuccess() { events.add("complete"); }
            @Override public void onFlagsChanged(boolean passport, boolean license) { events.add("passport " + passport + ", licence " + license); }
            @Override public void onError(APIError error) { events.add(error); }
        };
    }

    @Test
    public void passportAndLicenceRoundTripAndMarkMissingDocuments() throws Exception {
        AuthClient client = signedIn();
        client.loadPassport(7, new PassportCallback() {
            @Override public void onPassportLoaded(Passport passport) { events.add(passport == null ? "none" : passport); }
            @Override public void onError(APIError error) { events.add(error); }
        });
        assertEquals("none", next());

        Passport passport = new Passport();
        passport.setSeries("4510");
        passport.setNumber("123456");
        passport.setIssuer("ОВД Тверского р-на");
        passport.setIssueDate("2010-02-01");
        passport.setCode("770-001");
        passport.setCity("Москва");
        passport.setStreet("Тверская");
        passport.setHouse("1");
        passport.setFlat("2");
        passport.setRegistrationId(2L);
        passport.setDivisionCode("3");
        client.savePassport(passport, new ProgressCallback() {
            @Override public void onSuccess() { events.add("saved"); }
            @Override public void onError(APIError error) { events.add(error); }
        });
        assertEquals("saved", next());
        client.fetchFlag(7, flags());
        assertEquals("passport true, licence false", next());

        DriverLicense license = new DriverLicense();
        license.setCategories("BEX");
        client.saveDriverLicense(license, new StatusCallback() {
            @Override public void onSuccess() { events.add("saved"); }
            @Override public void onError(APIError error) { events.add(error); }
        });
        assertEquals("saved", next());
        client.fetchFlag(7, flags());
        assertEquals("complete", next());

        client.loadPassport(7, new PassportCallback() {
            @Override public void onPassportLoaded(Passport loaded) { events.add(loaded); }
            @Override public void onError(APIError error) { events.add(error); }
        });
        Passport loaded = (Passport) next();
        assertEquals("4510", loaded.getSeries());
        assertEquals("770-001", loaded.getCode());
        assertEquals("Тверская", loaded.getStreet());
        assertEquals(Long.valueOf(2L), loaded.getRegistrationId());
        client.loadDriverLicense(7, new DriverLicenseCallback() {
            @Override public void onLicenseLoaded(DriverLicense driverLicense) { events.add(driverLicense); }
            @Override public void onError(APIError error) { events.add(error); }
        });
        assertEquals("BEX", ((DriverLicense) next()).getCategories());
    }
}
