package est.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.ActionFinishCallback;
import est.auth.callbacks.CountryOrganizationsCallback;
import est.auth.payload.AccountSignupRequest;
import est.auth.payload.RegisterRequest;
import est.driver.StandInTest;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubs.AuthServer;

/**
 * What the client-level tests share: an auth stand-in per test with the client pointed at it, a position fix,
 * the client's callbacks recorded and polled from the main looper, a client signed up and signed in.
 */
public abstract class AuthStandInTest {
    static final String PHONE = "+79991234567";

    protected final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    protected AuthServer server;
    protected Context context;

    @Before
    public void setUp() throws Exception {
        server = new AuthServer(0);
        server.start();
        context = RuntimeEnvironment.getApplication();
        StandInTest.pointAuthAt(server.getPort());
        // sign-in finds the nearest served city from the device's position
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StandInTest.gps();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the main looper (where the client reports) until a callback arrives; the phone's GPS gives a
     * fresh fix each round, so the sign-in's city look-up (which takes a fix under 3 s old, else waits
     * up to 15 s for a new one) does not outwait the callback on a slow machine.
     */
    protected Object next() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            StandInTest.locate();
            shadowOf(Looper.getMainLooper()).idle();
            Object event = events.poll();
            if (event != null) return event;
            Thread.sleep(10);
        }
        throw new AssertionError("no callback");
    }

    void registerAccount(AuthClient client) throws InterruptedException {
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

    CountryOrganizationsCallback recorder() {
        return new CountryOrganizationsCallback() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onCountriesLoaded(ArrayList<Country> countries) { events.add("countries"); }
            @Override public void onOrganizationsLoaded(ArrayList<Organization> organizations) { events.add(organizations); }
            @Override public void onError(APIError error) { events.add(error); }
            @Override public void onFinish() { events.add("unsupported"); }
            @Override public void onFinishError(APIError error) { events.add("context " + error); }
        };
    }

    /** A client of an account registered on another client, signed in with its phone and password. */
    protected AuthClient signedIn() throws InterruptedException {
        registerAccount(AuthClientFactory.create(context, Environment2.TEST, false, true));
        AuthClient client = AuthClientFactory.create(context, Environment2.TEST, false, true);
        RegisterRequest login = new RegisterRequest();
        login.setPhone(PHONE);
        login.setPassword("secret");
        client.register(login, recorder());
        assertTrue(next() instanceof ArrayList);
        return client;
    }
}
