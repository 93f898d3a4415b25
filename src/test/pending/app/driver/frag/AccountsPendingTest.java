// Waits: M2 passes alone but its auth sign-in (register) gets no answer when run after the other tests in one JVM; M3: the auth stand-in's persons/cards/all always answers an empty list (no card can be bound) and payment needs auth status >= 6 (confirmed e-mail); needs card binding in stubs/AuthServer.
package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import est.auth.Responses.CreditCard;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.frag.stub.MockCardsFragment;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AuthServer;
import stubs.DispatchServer;

/** M2: fiscal receipt of a history row; M3: top-up from a bound card, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountsPendingTest extends AccountsJobsTest {

    /** Registers the phone with the auth stand-in and signs the app's auth client in with it. */
    static void signIn(String phone) throws Exception {
        final java.util.concurrent.LinkedBlockingQueue<Object> events = new java.util.concurrent.LinkedBlockingQueue<>();
        est.auth.payload.AccountSignupRequest signup = new est.auth.payload.AccountSignupRequest();
        signup.setPhoneNumber(phone);
        signup.setCountryId(643L);
        signup.setPassword("secret");
        ESTApp.instance.auth.signup(signup, new est.auth.callbacks.ActionFinishCallback() {
            @Override public void onSuccess() { events.add("registered"); }
            @Override public void onError(est.auth.Inner.model.APIError error) { events.add(error); }
            @Override public void onFinish() { events.add("incomplete"); }
            @Override public void onFinishError(est.auth.Inner.model.APIError error) { events.add(error); }
        });
        for (int i = 0; i < 300 && events.isEmpty(); i++)
            idle(1);
        assertEquals("registered", events.poll());
        // sign-in finds the nearest served city from the device's position
        android.content.Context context = ESTApp.instance;
        shadowOf(ESTApp.instance).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        est.auth.payload.RegisterRequest login = new est.auth.payload.RegisterRequest();
        login.setPhone(phone);
        login.setPassword("secret");
        ESTApp.instance.auth.register(login, new est.auth.callbacks.CountryOrganizationsCallback() {
            @Override public void onStart() { }
            @Override public void onCountriesLoaded(ArrayList<est.auth.Responses.Country> countries) { }
            @Override public void onOrganizationsLoaded(ArrayList<est.auth.Responses.Organization> organizations) { events.add("signed in"); }
            @Override public void onError(est.auth.Inner.model.APIError error) { events.add(error); }
            @Override public void onFinish() { events.add("unsupported"); }
            @Override public void onFinishError(est.auth.Inner.model.APIError error) { events.add(error); }
        });
        for (int i = 0; i < 300 && events.isEmpty(); i++)
            idle(1);
        assertEquals("signed in", events.poll());
    }

    // M2: tapping a history row opens that payment's fiscal receipt.
    @Test
    public void historyRowOpensTheReceipt() throws Exception {
        ESTActivity a = startConnected();
        signIn("+79990000012");
        ESTApp.instance.api.topUpAccount("token", 12L, 1L, 200, new est.driver.common.RequestCallback() {});
        idle(5);
        ESTApp.instance.api.send(new est.driver.json.AccountHistoryRequest(12L, "2000-01-01", null, 100L),
                new est.driver.common.RequestCallback() {});
        for (int i = 0; i < 100 && ESTApp.instance.api.getPayments().isEmpty(); i++)
            idle(1);
        auth.addReceipt(ESTApp.instance.api.getPayments().get(0).getPaymentRequestId(), JsonParser.parseString("{\"items\":[{\"name\":\"Пополнение\",\"sum\":200.0}],"
                + "\"total_sum\":{\"summary\":200.0},\"fiscalization_device_info\":{\"fiscal_document_number\":42,"
                + "\"confirmation_time\":1700000000000}}").getAsJsonObject());
        a.showAccountTab(accounts().get(1), currencies().get(1), 3, TransitionType.NoAnimation);
        idle(5);
        ListView history = (ListView) a.findViewById(R.id.listView);
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        for (int i = 0; i < 100 && !(a.getCurrentFragment() instanceof CheckListFragment); i++)
            idle(1);
        assertTrue(a.getCurrentFragment() instanceof CheckListFragment);
        assertEquals(1, ((ListView) a.findViewById(R.id.lvItems)).getAdapter().getCount());
    }

    // M3: top-up from a bound card raises the balance; an empty sum leaves no pay button.
    @Test
    public void topUpFromCardRaisesTheBalance() throws Exception {
        ESTActivity a = startConnected();
        ArrayList<CreditCard> cards = ESTApp.instance.auth.getCreditCards();
        a.showPayment(accounts().get(0), currencies().get(0), cards, TransitionType.NoAnimation);
        idle(5);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.payButton).getVisibility());
        a.findViewById(R.id.flKey5).performClick();
        a.findViewById(R.id.flKey0).performClick();
        a.findViewById(R.id.flKey0).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.payButton).getVisibility());
        a.findViewById(R.id.payButton).performClick();
        for (int i = 0; i < 100 && !(a.getCurrentFragment() instanceof PaymentResultFragment); i++)
            idle(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivSuccess).getVisibility());
        assertEquals(2000.0, dispatch.getAccount(11L).getDouble("driver-account-saldo"), 0);
    }

}
