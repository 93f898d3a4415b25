/*
 * Tests of AuthClient against a fresh local auth server per test, built on AuthStandInTest. Each
 * callback turns its outcome into a marker or payload in the events queue, and next() runs the
 * main looper until one appears. The tests cover sign-in after sign-up, telling an unknown phone
 * from an unreachable server, renewal of an expired access token, and sign-out when the refresh
 * token is refused.
 */
package est.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Organization;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.ActionWithFinishCallback;
import est.auth.callbacks.PersonFindCallback;
import est.auth.payload.RegisterRequest;
import est.driver.StandInTest;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sign-in client against the auth stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthClientTest extends AuthStandInTest {
    /**
     * Each failure path gets its own marker: onError means the server answered that the phone is
     * unknown, and onFindError means the look-up itself failed, as the second test shows.
     */
    private PersonFindCallback finder() {
        return new PersonFindCallback() {
            @Override public void onPersonFound(PersonFind person) { events.add(person); }
            @Override public void onError(APIError error) { events.add("unknown"); }
            @Override public void onFindError(APIError error) { events.add("failed"); }
        };
    }

    @Test
    public void signInWithPhoneAndPasswordLoadsPersonCityAndOrganisations() throws Exception {
        AuthClient client = AuthClientFactory.create(context, Environment2.TEST, false, true);
        // The account must exist on the server before findPerson can report it as registered.
        registerAccount(client);
        client.findPerson(PHONE, false, finder());
        PersonFind person = (PersonFind) next();
        assertTrue(person.isRegistered());

        RegisterRequest login = new RegisterRequest();
        login.setPhone(PHONE);
        login.setPassword("secret");
        // register with phone and password signs in. next() casts the first event to a list, so
        // the string markers from onStart or onCountriesLoaded arriving first would fail the cast.
        client.register(login, recorder());

        @SuppressWarnings("unchecked")
        ArrayList<Organization> organizations = (ArrayList<Organization>) next();
        assertEquals("Такси Москва", organizations.get(0).getOrganizationName());
        // The city comes from the GPS fix that AuthStandInTest sets up before each test.
        assertEquals("Москва", client.getCity().getName());
        assertEquals(person.getId(), client.getUserId());
        assertEquals(PHONE, client.getPhone());
        assertNotNull(client.getCreditCards());
        assertEquals(person.getId(), client.getProfile().getUserId());
        assertTrue(client.isRegistered());
    }

    @Test
    public void unknownLoginAndUnreachableServerAreToldApart() throws Exception {
        AuthClient client = AuthClientFactory.create(context, Environment2.TEST, false, true);
        client.findPerson("+70000000000", false, finder());
        assertEquals("unknown", next());

        // Stopping the server and pointing the client at its freed port makes the request fail to
        // connect instead of getting an answer.
        server.stop();
        StandInTest.pointAuthAt(server.getPort());
        // This client is created after pointAuthAt, so it uses the stopped port.
        AuthClient offline = AuthClientFactory.create(context, Environment2.TEST, false, true);
        offline.findPerson(PHONE, false, finder());
        assertEquals("failed", next());
    }

    /**
     * onFinish is marked "incomplete", so an action that ends without success or error is told
     * apart from "refreshed".
     */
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
        // Once the server rejects the current access token, runAction must renew it and repeat the
        // action, ending in onSuccess with a different token.
        server.expireAccessTokens();
        client.runAction(refresh());
        assertEquals("refreshed", next());
        assertNotEquals(before, client.getAccessToken());
    }

    @Test
    public void refusedRefreshTokenSignsOut() throws Exception {
        AuthClient client = signedIn();
        // With the refresh token refused as well, the action ends in onError with HTTP 401, and
        // the client drops its sign-in with user status 0.
        server.revokeTokens();
        client.runAction(refresh());
        Object result = next();
        assertTrue(result instanceof APIError);
        assertEquals(401, ((APIError) result).getHttpCode());
        assertFalse(client.isLoggedIn());
        assertEquals(0, client.getUserStatus());
    }
}
