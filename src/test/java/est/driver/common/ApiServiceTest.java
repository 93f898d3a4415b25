package est.driver.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import est.driver.ESTApp;
import est.driver.config.DriverConfig;
import est.driver.json.AccountHistoryRequest;
import est.driver.json.ApiResponse;
import est.driver.json.DriverCommand;
import est.driver.json.SessionRequest;
import est.driver.json.SettingRequest;
import est.driver.json.StatusRequest;
import est.driver.json.offer.AcceptOrderRequest;
import est.driver.json.offer.CancelOrderRequest;
import est.driver.user.UserSession;

import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.DispatchServer;

/** The dispatch session through ApiService against the stand-in dispatch server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiServiceTest {

    /**
     * Constructed with port 0; the port actually bound is read back through getPort for the
     * properties.
     */
    private DispatchServer server;
    /**
     * The session's handler runs on this thread, so event codes are queued from it while the test
     * thread blocks on the queue.
     */
    private HandlerThread events;
    private UserSession session;
    private ApiService api;
    /**
     * Every msg.what the session handler receives, in arrival order; await consumes it.
     */
    private final BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();

    /** Collects what reaches the callback: the response, or "failed" for onError/onFailure. */
    static class Answer implements RequestCallback {
        final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        @Override public void onResponse(ApiResponse r) { got.add(r); }
        @Override public void onFailure() { got.add("failed"); }
        /**
         * poll returns null when no answer arrives within 15 s, so a lost answer shows up as a
         * null result.
         */
        Object take() throws InterruptedException { return got.poll(15, TimeUnit.SECONDS); }
    }

    @Before
    public void setUp() throws Exception {
        server = new DispatchServer(0).start();
        events = new HandlerThread("events");
        events.start();
        session = new UserSession();
        // codes.add returns true, so the Handler.Callback reports each message as handled.
        session.handler = new Handler(events.getLooper(), msg -> codes.add(msg.what));
        Properties p = new Properties();
        p.setProperty("est.login.ip", "127.0.0.1");
        p.setProperty("est.login.port", String.valueOf(server.getPort()));
        p.setProperty("est.device.id", "dev-1");
        p.setProperty("est.imei", "imei-1");
        // The fixed device id and IMEI let startSession check that the handshake carries exactly
        // these values.
        api = new ApiService(session, new DriverConfig(p));
    }

    @After
    public void tearDown() throws Exception {
        api.close();
        server.close();
        events.quit();
    }

    /** Waits for the event code, passing over others. */
    private void await(int code) throws Exception {
        Integer got;
        // Codes other than the awaited one are dropped. For example, awaiting 23 while 9 and 18
        // are queued first consumes all three. Each poll may wait 15 s, so the total wait can run
        // longer while other codes keep coming.
        do {
            got = codes.poll(15, TimeUnit.SECONDS);
            assertNotNull("event " + code, got);
        } while (got != code);
    }

    private void startSession() throws Exception {
        api.start();
        // Code 9 is the sign the test uses that the handshake was answered, before it reads what
        // the server recorded.
        await(9);
        assertTrue(api.isConnected());
        assertEquals("dev-1", server.getSession().getString("device-id"));
        assertEquals("imei-1", server.getSession().getString("imei"));
    }

    /** Without ids set the handshake carries the app's own: the sign-in client's device id and the phone's IMEI. */
    @Test
    @Config(application = ESTApp.class)
    public void handshakeCarriesTheAppsOwnIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The properties here leave out est.device.id and est.imei, so the ids must come from
        // ANDROID_ID and the telephony device id set up in these three lines.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Properties p = new Properties();
        p.setProperty("est.login.ip", "127.0.0.1");
        p.setProperty("est.login.port", String.valueOf(server.getPort()));
        // Replaces the service from setUp; tearDown then closes this one.
        api = new ApiService(session, new DriverConfig(p));
        api.start();
        await(9);
        assertEquals("a1b2c3d4", server.getSession().getString("device-id"));
        assertEquals("356938035643809", server.getSession().getString("imei"));
    }

    /** The session end sent just before the link closes (the drawer's exit), queued behind a long command, reaches the server. */
    @Test
    public void sessionEndSentBeforeCloseReachesTheServer() throws Exception {
        startSession();
        // A 4,000,000-character note makes the setting command long, so the session request queued
        // behind it is still unsent when close is called.
        char[] note = new char[4000000];
        Arrays.fill(note, 'x');
        api.send(new SettingRequest(1L, new String(note)), null);
        api.send(new SessionRequest(0), null);
        api.close();
        // Polls up to 100 times at 50 ms, about 5 s, for the server to see the session ended.
        for (int i = 0; i < 100 && server.getSession() != null; i++)
            Thread.sleep(50);
        assertNull(server.getSession());
    }

    @Test
    public void settingAndOfferFlowEndToEnd() throws Exception {
        startSession();

        Answer setting = new Answer();
        api.sendSetting(new SettingRequest(1022L, "1"), setting);
        // Status 1 is the accepted answer. The server then holds "1" under the key "1022", and the
        // code 9 that follows carries filter mode 1 into driverState.
        assertEquals(1, ((ApiResponse) setting.take()).getStatus());
        assertEquals("1", server.getSetting("1022"));
        await(9);
        assertEquals(1, session.driverState.getFilterMode());

        JSONObject order = new JSONObject().put("s-oid", "77").put("sum", 300)
                .put("from", new JSONObject().put("name", "Lenina 1").put("details", "2"));
        // The deadline and penalty points given here come back unchanged on offerState once code
        // 23 arrives.
        server.pushOffer(order, 5000L, 3, 1);
        await(23);
        assertTrue(session.offerState.isActive());
        assertEquals("Lenina 1", session.offerState.order.getFrom().getName());
        assertEquals(3, session.offerState.penaltyPoints);
        assertEquals(5000L, session.offerState.deadline);

        Answer accept = new Answer();
        // The order id comes from the pushed offer, so it is "77".
        api.send(new AcceptOrderRequest(session.offerState.order.getId()), accept);
        assertEquals(1, ((ApiResponse) accept.take()).getStatus());
        await(8);
        assertEquals("77", session.orders.current.getId());
        assertEquals(Integer.valueOf(2), session.orders.current.getState());
        await(18); // the step screens' re-check after the order update
        server.pushCarPosition(55.75, 37.61);
        await(18);
        assertEquals(55.75, session.orders.current.getCar().getLatitude(), 1e-9);

        // the offer is gone: a second answer is refused with the server's reason
        Answer cancel = new Answer();
        // Sent after the offer was accepted; the server answers status 0 with its own message
        // text.
        api.send(new CancelOrderRequest("77"), cancel);
        ApiResponse refused = (ApiResponse) cancel.take();
        assertEquals(0, refused.getStatus());
        assertEquals("Заказ уже недоступен", refused.getMessage());

        // After the server resets, codes 26 and then 8 arrive, and by then the session holds no
        // current order.
        server.reset();
        await(26);
        await(8);
        assertEquals(null, session.orders.current);
    }

    @Test
    public void accountHistoryIsInPlaceWhenItsAnswerArrives() throws Exception {
        startSession();
        Answer topUp = new Answer();
        api.topUpAccount("token", 4L, 9L, 500, topUp);
        assertEquals(1, ((ApiResponse) topUp.take()).getResultCode());

        BlockingQueue<Integer> rows = new LinkedBlockingQueue<>();
        // The size is read inside onResponse, so the test proves the payments list is already
        // filled when the callback runs, not merely some time later.
        api.send(new AccountHistoryRequest(4L, "2000-01-01", null, 100L), new RequestCallback() {
            @Override public void onResponse(ApiResponse r) { rows.add(api.getPayments().size()); }
        });
        assertEquals(Integer.valueOf(1), rows.poll(15, TimeUnit.SECONDS));
        assertEquals(500f, api.getPayments().get(0).getNetSum(), 0f);
    }

    @Test
    public void lostConnectionFailsTheWaitingCommand() throws Exception {
        startSession();
        Answer answer = new Answer();
        // The server is closed before sending, so the command's callback gets onFailure, recorded
        // as "failed".
        server.close();
        api.send(new SettingRequest(1022L, "0"), answer);
        assertEquals("failed", answer.take());
        // the drop reaches isConnected on the connector's thread, maybe just after the failed send
        for (int i = 0; i < 150 && api.isConnected(); i++) Thread.sleep(100);
        assertFalse(api.isConnected());
    }
    /** The profile, organization, zone and accounts the screens read come from the pushed models. */
    @Test
    public void driverModelsReachTheSession() throws Exception {
        // Models are set before startSession so they arrive with the session. A leave-order
        // permission of 0 makes canLeaveOrder false.
        server.setModel("organization", new JSONObject().put("id", 5).put("permissions", new JSONObject().put("leave-order", 0)));
        // The points are longitude, latitude pairs spanning 37 to 38 and 55 to 56, so
        // contains(37.5, 55.5) is inside and contains(38.5, 55.5) is outside.
        server.setModel("zone", new JSONObject().put("points", new JSONArray("[[37,55],[38,55],[38,56],[37,56]]")));
        server.setProfile(new JSONObject().put("full-name", "Ivanov Ivan").put("mode", 4));
        startSession();
        api.send(new StatusRequest(2), null);
        await(9);
        await(10);
        assertEquals(2, session.profile.getState());
        assertEquals(4, session.profile.getMode());
        assertEquals("Ivanov Ivan", session.getDisplayName());
        assertEquals(Long.valueOf(5), session.organization.getId());
        assertFalse(session.organization.getPermissions().canLeaveOrder());
        assertTrue(session.zone.contains(37.5, 55.5));
        assertFalse(session.zone.contains(38.5, 55.5));
        // Added to a running session; the account reaches the driver after code 4.
        server.addAccount(new JSONObject().put("driver-account-id", 9).put("driver-account-saldo", 100));
        await(4);
        assertEquals(1, session.organization.driver.getAccounts().size());
    }

    @Test
    public void commandsTravelAsMethodKeyWithParams() throws Exception {
        DriverCommand cmd = new est.driver.json.SetParkingCommand(12L);
        // A command serialises as an object keyed by its method name with its parameters nested
        // inside, for example {"set-parking":{"area-id":12}}.
        JSONObject json = new JSONObject(cmd.toJsonString());
        assertEquals(12L, json.getJSONObject("set-parking").getLong("area-id"));
        assertNotNull(new JSONObject(new AcceptOrderRequest("5").toJsonString()).getJSONObject("offer-accept").getString("s-oid"));
    }
}
