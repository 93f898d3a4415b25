package est.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.ActionFinishCallback;
import est.auth.callbacks.ActionWithFinishCallback;
import est.auth.callbacks.CountryOrganizationsCallback;
import est.auth.callbacks.PersonFindCallback;
import est.auth.payload.AccountSignupRequest;
import est.auth.payload.RegisterRequest;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.AuthServer;

/** The sign-in client against the auth stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthClientTest {
    private static final String PHONE = "+79991234567";

    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private AuthServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AuthServer(0);
        server.start();
        context = RuntimeEnvironment.getApplication();
        pointAt(server.getPort());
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

    private void pointAt(int port) {
        context.getSharedPreferences("ESTAuthSavedData", 0).edit()
                .putString("auth_base_url", "http://127.0.0.1:" + port + "/").commit();
    }

    /** Runs the main looper (where the client reports) until a callback arrives. */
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

    private void registerAccount(AuthClient client) throws InterruptedException {
        AccountSignupRequest signup = new AccountSignupRequest();
        signup.setPhoneNumber(PHONE);
        signup.setCountryId(643L);
        signup.setPassword("secret");
        client.signup(signup, new ActionFinishCallback() {
            @Override public void onSuccess() { events.add("registered"); }
            @Override public void onError(APIError error) { events.add(error); }
            @Override public void onFinish() { events.add("incomplete"); }
            @Override public void onFinishError(APIError error) { events.add(error); }
        });
        assertEquals("registered", next());
    }

    private CountryOrganizationsCallback recorder() {
        return new CountryOrganizationsCallback() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onCountriesLoaded(ArrayList<Country> countries) { events.add("countries"); }
            @Override public void onOrganizationsLoaded(ArrayList<Organization> organizations) { events.add(organizations); }
            @Override public void onError(APIError error) { events.add(error); }
            @Override public void onFinish() { events.add("unsupported"); }
            @Override public void onFinishError(APIError error) { events.add("context " + error); }
        };
    }

    private PersonFindCallback finder() {
        return new PersonFindCallback() {
            @Override public void onPersonFound(PersonFind person) { events.add(person); }
            @Override public void onError(APIError error) { events.add("unknown"); }
            @Override public void onFindError(APIError error) { events.add("failed"); }
        };
    }

    private AuthClient signedIn() throws InterruptedException {
        registerAccount(AuthClientFactory.create(context, Environment2.TEST, false, true));
        AuthClient client = AuthClientFactory.create(context, Environment2.TEST, false, true);
        RegisterRequest login = new RegisterRequest();
        login.setPhone(PHONE);
        login.setPassword("secret");
        client.register(login, recorder());
        assertTrue(next() instanceof ArrayList);
        return client;
    }

    @Test
    public void signInWithPhoneAndPasswordLoadsPersonCityAndOrganisations() throws Exception {
        AuthClient client = AuthClientFactory.create(context, Environment2.TEST, false, true);
        registerAccount(client);
        client.findPerson(PHONE, false, finder());
        PersonFind person = (PersonFind) next();
        assertTrue(person.isRegistered());

        RegisterRequest login = new RegisterRequest();
        login.setPhone(PHONE);
        login.setPassword("secret");
        client.register(login, recorder());

        @SuppressWarnings("unchecked")
        ArrayList<Organization> organizations = (ArrayList<Organization>) next();
        assertEquals("Такси Москва", organizations.get(0).getOrganizationName());
        assertEquals("Москва", client.getCity().getName());
        assertEquals(person.getId(), client.getUserId());
        assertEquals(PHONE, client.getPhone());
        assertNotNull(client.getCreditCards());
        assertEquals(person.getId(), client.getProfile().getUserId());
        assertTrue(client.isRegistered());
    }

    @Test
    public void wrongPasswordIsRefusedWithoutLoadingContext() throws Exception {
        AuthClient client = AuthClientFactory.create(context, Environment2.TEST, false, true);
        registerAccount(client);
        RegisterRequest login = new RegisterRequest();
        login.setPhone(PHONE);
        login.setPassword("wrong");
        client.register(login, recorder());
        Object result = next();
        assertTrue(result instanceof APIError);
        assertEquals(401, ((APIError) result).getHttpCode());
    }

    @Test
    public void unknownLoginAndUnreachableServerAreToldApart() throws Exception {
        AuthClient client = AuthClientFactory.create(context, Environment2.TEST, false, true);
        client.findPerson("+70000000000", false, finder());
        assertEquals("unknown", next());

        server.stop();
        pointAt(server.getPort());
        AuthClient offline = AuthClientFactory.create(context, Environment2.TEST, false, true);
        offline.findPerson(PHONE, false, finder());
        assertEquals("failed", next());
    }

    private ActionWithFinishCallback refresh() {
        return new ActionWithFinishCallback() {
            @Override public void onSuccess() { events.add("refreshed"); }
            @Override public void onError(APIError error) { events.add(error); }
            @Override public void onFinish() { events.add("incomplete"); }
        };
    }

    @Test
    public void expiredAccessTokenIsRenewedAndTheCallRepeated() throws Exception {
        AuthClient client = signedIn();
        String before = client.getAccessToken();
        server.expireAccessTokens();
        client.runAction(refresh());
        assertEquals("refreshed", next());
        assertNotEquals(before, client.getAccessToken());
    }

    @Test
    public void refusedRefreshTokenSignsOut() throws Exception {
        AuthClient client = signedIn();
        server.revokeTokens();
        client.runAction(refresh());
        Object result = next();
        assertTrue(result instanceof APIError);
        assertEquals(401, ((APIError) result).getHttpCode());
        assertFalse(client.isLoggedIn());
        assertEquals(0, client.getRetryCount());
    }
}
