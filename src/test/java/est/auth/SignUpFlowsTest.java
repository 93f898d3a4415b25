package est.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.*;
import est.auth.payload.*;
import stubs.AuthServer;

/**
 * The sign-up screens' calls (jobs A1–A12 of issue 9), in the order each screen makes them,
 * against the auth stand-in. The screens themselves need ESTApp/ESTActivity, not in the build yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignUpFlowsTest {
    private static final String PHONE = "+79991234567";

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

    private AuthClient client() {
        return AuthClientFactory.create(context, Environment2.TEST, false, true);
    }

    private String status(APIError error) {
        return "error " + error.getHttpCode();
    }

    private CountryOrganizationsCallback signInResult() {
        return new CountryOrganizationsCallback() {
            @Override public void onStart() { events.add("incomplete"); }
            @Override public void onCountriesLoaded(ArrayList<Country> countries) { events.add("countries"); }
            @Override public void onOrganizationsLoaded(ArrayList<Organization> organizations) { events.add("organizations " + organizations.size()); }
            @Override public void onError(APIError error) { events.add(status(error)); }
            @Override public void onFinish() { events.add("unsupported"); }
            @Override public void onFinishError(APIError error) { events.add("context " + status(error)); }
        };
    }

    private DualErrorActionCallback dual() {
        return new DualErrorActionCallback() {
            @Override public void onSuccess() { events.add("sent"); }
            @Override public void onError(APIError error) { events.add("limit"); }
            @Override public void onSecondaryError(APIError error) { events.add(status(error)); }
        };
    }

    private VoidCallback done() {
        return new VoidCallback() {
            @Override public void onSuccess() { events.add("ok"); }
            @Override public void onError(APIError error) { events.add(status(error)); }
        };
    }

    /** PasswordRegistrationFragment (A2) with a phone or an e-mail login. */
    private AuthClient registered(String phone, String email) throws InterruptedException {
        AuthClient client = client();
        AccountSignupRequest signup = new AccountSignupRequest();
        signup.setPhoneNumber(phone);
        signup.setCountryId(phone != null ? 643L : null);
        signup.setEmail(email);
        signup.setPassword("secret");
        client.signup(signup, new ActionFinishCallback() {
            @Override public void onSuccess() { events.add("registered"); }
            @Override public void onError(APIError error) { events.add(status(error)); }
            @Override public void onFinish() { events.add("registered, unconfirmed"); }
            @Override public void onFinishError(APIError error) { events.add("context " + status(error)); }
        });
        assertTrue(String.valueOf(next()).startsWith("registered"));
        return client;
    }

    /** A1: LoginEmail in e-mail mode finds the person, LoginPass signs in with the password. */
    @Test
    public void signInWithEmail() throws Exception {
        registered(null, "driver@example.com");
        AuthClient client = client();
        client.findPerson("driver@example.com", true, new PersonFindCallback() {
            @Override public void onPersonFound(PersonFind person) { events.add(person); }
            @Override public void onError(APIError error) { events.add("unknown"); }
            @Override public void onFindError(APIError error) { events.add("failed"); }
        });
        PersonFind person = (PersonFind) next();
        assertTrue(person.isRegistered());
        RegisterRequest login = new RegisterRequest();
        login.setEmail(person.getEmail());
        login.setPassword("secret");
        client.register(login, signInResult());
        // no phone yet: registration continues (status 3)
        assertEquals("incomplete", next());
        assertEquals(3, client.getRetryCount());
    }

    /** A3: Rocket finds the phone by the device, PasswordRegistration sets the password and signs in. */
    @Test
    public void setPasswordForKnownDevice() throws Exception {
        server.addDevice("dev-1", "imei-1", PHONE, 643);
        AuthClient client = client();
        client.selectCountry("dev-1", "imei-1", new CountrySelectionCallback() {
            @Override public void onCountrySelected(String phone, Country country) { events.add(country.getCountryPhoneCode() + phone); }
            @Override public void onLoadError(APIError error) { events.add("countries " + status(error)); }
            @Override public void onError(APIError error) { events.add(status(error)); }
        });
        assertEquals(PHONE, next());
        LoginRequest request = new LoginRequest();
        request.setDeviceId("dev-1");
        request.setImei("imei-1");
        request.setPhoneNumber("9991234567");
        request.setPassword("newpass");
        client.login(request, new CountriesOrganizationsCallback() {
            @Override public void onStart() { events.add("incomplete"); }
            @Override public void onCountriesLoaded(ArrayList<Country> countries) { events.add("countries"); }
            @Override public void onOrganizationsLoaded(List<Organization> organizations) { events.add("organizations"); }
            @Override public void onError(APIError error) { events.add(status(error)); }
            @Override public void onFinish() { events.add("unsupported"); }
            @Override public void onFinishError(APIError error) { events.add("sign-in " + status(error)); }
            @Override public void onCancelError(APIError error) { events.add("context " + status(error)); }
        });
        assertEquals("organizations", next());
        assertTrue(client.isLoggedIn());

        client.selectCountry("dev-2", "imei-2", new CountrySelectionCallback() {
            @Override public void onCountrySelected(String phone, Country country) { events.add(phone); }
            @Override public void onLoadError(APIError error) { events.add("countries " + status(error)); }
            @Override public void onError(APIError error) { events.add(status(error)); }
        });
        assertEquals("error 404", next());
    }

    /** A4: Phone/ConfirmPhone add the phone, ask for the SMS, a wrong code is refused, the right one confirms. */
    @Test
    public void addAndConfirmPhoneBySms() throws Exception {
        AuthClient client = registered(null, "driver@example.com");
        LocalizedPhoneRequest add = new LocalizedPhoneRequest();
        add.setPhone(PHONE);
        add.setCountryId(643L);
        add.setLanguage(1);
        client.requestLocalizedCode(add, new SimpleResultCallback() {
            @Override public void onSuccess() { events.add("added"); }
            @Override public void onError(APIError error) { events.add(status(error)); }
        });
        assertEquals("added", next());
        PhoneLanguageRequest sms = new PhoneLanguageRequest();
        sms.setPhone(PHONE);
        sms.setLanguageId(1);
        client.setPhoneLanguage(sms, new DualErrorCallback() {
            @Override public void onSuccess() { events.add("sent"); }
            @Override public void onError(APIError error) { events.add("limit"); }
            @Override public void onSecondaryError(APIError error) { events.add(status(error)); }
        });
        assertEquals("sent", next());
        MultiCallback result = new MultiCallback() {
            @Override public void onConfirmed() { events.add("confirmed"); }
            @Override public void onCountriesLoaded(ArrayList<Country> countries) { events.add("countries"); }
            @Override public void onOrganizationsLoaded(ArrayList<Organization> organizations) { events.add("confirmed"); }
            @Override public void onRefresh() { events.add("unsupported"); }
            @Override public void onError(APIError error) { events.add("refused"); }
            @Override public void onFinishError(APIError error) { events.add("context " + status(error)); }
        };
        String code = server.smsCode(PHONE);
        PhoneCodeRequest wrong = new PhoneCodeRequest();
        wrong.setPhone(PHONE);
        wrong.setCode(code.equals("0000") ? "1111" : "0000");
        client.verifyPhoneCode(wrong, result);
        assertEquals("refused", next());
        PhoneCodeRequest right = new PhoneCodeRequest();
        right.setPhone(PHONE);
        right.setCode(code);
        client.verifyPhoneCode(right, result);
        assertEquals("confirmed", next());
        assertTrue(client.isValidCode(PHONE));
    }

    /** A5: ConfirmPhone asks for a confirmation call; WaitingForCall refreshes until the phone is confirmed. */
    @Test
    public void confirmPhoneByCall() throws Exception {
        AuthClient client = registered(PHONE, null);
        assertFalse(client.isValidCode(PHONE));
        CountryPhoneRequest call = new CountryPhoneRequest();
        call.setPhone(PHONE);
        call.setCountryId(643L);
        client.sendCountryPhone(call, new StringResultCallbackB() {
            @Override public void onSuccess(String number) { events.add(number); }
            @Override public void onError(APIError error) { events.add(status(error)); }
        });
        assertTrue(((String) next()).startsWith("+7"));
        client.runAction(new ActionWithFinishCallback() {
            @Override public void onSuccess() { events.add("complete"); }
            @Override public void onError(APIError error) { events.add(status(error)); }
            @Override public void onFinish() { events.add("incomplete"); }
        });
        next();
        assertTrue(client.isValidCode(PHONE));
    }

    /** A6: RecoverySms sends the code, RecoveryByCode checks it, RecoveryPassword sets the password; LoginPass signs in. */
    @Test
    public void recoverPasswordBySms() throws Exception {
        registered(PHONE, null);
        AuthClient client = client();
        client.runDualAction(PHONE, dual());
        assertEquals("sent", next());
        ActionResultCallback check = new ActionResultCallback() {
            @Override public void onSuccess() { events.add("code ok"); }
            @Override public void onError(APIError error) { events.add(status(error)); }
        };
        String code = server.smsCode(PHONE);
        client.runActionResult(PHONE, code.equals("0000") ? "1111" : "0000", check);
        assertEquals("error 400", next());
        client.runActionResult(PHONE, code, check);
        assertEquals("code ok", next());
        PasswordResetRequest reset = new PasswordResetRequest();
        reset.setPhone(PHONE);
        reset.setCode(code);
        reset.setNewPassword("renewed");
        reset.setPersonId(1L);
        client.resetPassword(reset, new VoidResultCallback() {
            @Override public void onSuccess() { events.add("reset"); }
            @Override public void onError(APIError error) { events.add(status(error)); }
        });
        assertEquals("reset", next());
        RegisterRequest login = new RegisterRequest();
        login.setPhoneNumber(PHONE);
        login.setPassword("renewed");
        client.register(login, signInResult());
        assertEquals("organizations 1", next());
        // the SMS limit: three were allowed for this phone, one is used
        client.runDualAction(PHONE, dual());
        client.runDualAction(PHONE, dual());
        assertEquals("sent", next());
        assertEquals("sent", next());
        client.runDualAction(PHONE, dual());
        assertEquals("limit", next());
    }

    /** A7: LoginPass "forgot" with an e-mail login sends the recovery letter (→ LetterSent); an unknown one is refused. */
    @Test
    public void recoverPasswordByEmail() throws Exception {
        registered(null, "driver@example.com");
        AuthClient client = client();
        client.runDualActionWith("driver@example.com", dual());
        assertEquals("sent", next());
        client.runDualActionWith("nobody@example.com", dual());
        assertEquals("error 404", next());
    }

    /** A8: Email adds the address and sends its confirmation letter; the address is unbound again. */
    @Test
    public void addConfirmAndUnbindEmail() throws Exception {
        AuthClient client = registered(PHONE, null);
        client.runVoid("driver@example.com", done());
        assertEquals("ok", next());
        client.runAction(new ActionWithFinishCallback() {
            @Override public void onSuccess() { events.add("complete"); }
            @Override public void onError(APIError error) { events.add(status(error)); }
            @Override public void onFinish() { events.add("incomplete"); }
        });
        next();
        client.requestResult(new ResultCallback() {
            @Override public void onSuccess() { events.add("letter"); }
            @Override public void onError(APIError error) { events.add(status(error)); }
        });
        assertEquals("letter", next());
        client.runActionError("driver@example.com", new ActionErrorCallback() {
            @Override public void onSuccess() { events.add("unbound"); }
            @Override public void onError(APIError error) { events.add(status(error)); }
        });
        assertEquals("unbound", next());
    }

    /** A9: SetPincode stores the PIN on the saved profile; the PIN page signs in with that profile's tokens. */
    @Test
    public void pinSignInWithSavedProfile() throws Exception {
        AuthClient first = registered(PHONE, null);
        UserProfile profile = first.getProfile();
        profile.setConfirmationCode("1234");
        first.saveProfile(profile);

        AuthClient client = client();
        UserProfile saved = client.getProfiles().get(0);
        assertEquals("1234", saved.getConfirmationCode());
        client.updateProfile(saved, true, signInResult());
        assertEquals("organizations 1", next());
        assertEquals(saved.getUserId(), client.getUserId());
    }

    /** A10: Logout here ends this session only; logout everywhere ends the others as well. */
    @Test
    public void logoutHereAndEverywhere() throws Exception {
        registered(PHONE, null);
        AuthClient here = client();
        AuthClient other = client();
        RegisterRequest login = new RegisterRequest();
        login.setPhoneNumber(PHONE);
        login.setPassword("secret");
        here.register(login, signInResult());
        next();
        other.register(login, signInResult());
        next();
        ErrorOrSuccessCallback out = new ErrorOrSuccessCallback() {
            @Override public void onSuccess() { events.add("out"); }
            @Override public void onError(APIError error) { events.add(status(error)); }
        };
        here.refreshSession(false, out);
        assertEquals("out", next());
        assertFalse(here.isLoggedIn());
        assertTrue(other.isLoggedIn());
        other.refreshSession(true, out);
        assertEquals("out", next());
        assertFalse(other.isLoggedIn());
    }

    /** A11: SelectCountry → SelectCity → the city's organisations (one: selected automatically). */
    @Test
    public void countryCityOrganisation() throws Exception {
        AuthClient client = registered(PHONE, null);
        client.loadCountriesList(new CountriesListCallback() {
            @Override public void onCountriesLoaded(ArrayList<Country> countries) { events.add(countries.get(0)); }
            @Override public void onEmpty() { events.add("none"); }
        });
        Country country = (Country) next();
        client.loadCities(country.getId(), new CitiesCallback() {
            @Override public void onCitiesLoaded(ArrayList<City> cities) { events.add(cities); }
            @Override public void onEmpty() { events.add("none"); }
        });
        @SuppressWarnings("unchecked")
        ArrayList<City> cities = (ArrayList<City>) next();
        OrganizationsListCallback organizations = new OrganizationsListCallback() {
            @Override public void onStart() { events.add("unsupported"); }
            @Override public void onOrganizationsLoaded(ArrayList<Organization> list) { events.add(list); }
            @Override public void onError(APIError error) { events.add(status(error)); }
        };
        client.updateCity(cities.get(0), organizations);
        @SuppressWarnings("unchecked")
        ArrayList<Organization> list = (ArrayList<Organization>) next();
        assertEquals(1, list.size());
        client.updateCity(cities.get(1), organizations);
        assertEquals("unsupported", next());
    }

    /** A12: EnterRefCode applies a driver's referral code; an unknown code is refused. */
    @Test
    public void applyReferralCode() throws Exception {
        registered("+79990000001", null);
        String code = server.refcode("+79990000001");
        AuthClient client = registered(PHONE, null);
        DoubleErrorActionCallback result = new DoubleErrorActionCallback() {
            @Override public void onStart() { events.add("applied"); }
            @Override public void onError(APIError error) { events.add("applied, not refreshed"); }
            @Override public void onFinish() { events.add("refreshed"); }
            @Override public void onFinishError(APIError error) { events.add("refused"); }
        };
        client.runDoubleAction("ZZZZZZ".equals(code) ? "YYYYYY" : "ZZZZZZ", result);
        assertEquals("refused", next());
        client.runDoubleAction(code, result);
        // success is reported once: the screen takes onStart and onFinish each as "applied"
        assertEquals("refreshed", next());
        client.requestErrorFinish(new ErrorFinishCallback() {
            @Override public void onSuccess() { events.add("joined"); }
            @Override public void onError(APIError error) { events.add(status(error)); }
            @Override public void onFinishError(APIError error) { events.add("finish " + status(error)); }
        });
        assertEquals("joined", next());
    }
}
