package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import stubs.AuthServer;
import stubs.DispatchServer;

/** Jobs R1 (referral network, QR code) and R7 (rules web page) of issue 13, through ESTActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReferralScreensTest {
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
        System.clearProperty("est.login.ip");
        System.clearProperty("est.login.port");
        System.clearProperty("est.auth.url");
    }

    private ESTActivity start() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        RuntimeEnvironment.getApplication().getSharedPreferences("ESTAuthSavedData", 0).edit()
                .putString("auth_base_url", "http://127.0.0.1:" + auth.getPort() + "/").commit();
        ESTActivity activity = Robolectric.buildActivity(ESTActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Fragment shown(ESTActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("frag");
    }

    @Test
    public void referralNetShowsTheSessionsCodeAndItsQr() throws Exception {
        ESTActivity activity = start();
        ESTApp.instance.session.refcode = "QWERTY";
        ESTApp.instance.session.refcodeUrl = "https://portal.example/r/QWERTY";

        activity.showYoutubeScreen(false, 0, TransitionType.Standard);
        Fragment net = shown(activity);
        assertTrue(String.valueOf(net), net instanceof ReferralNetFragment);
        ReferralFragment page = null;
        for (Fragment f : net.getChildFragmentManager().getFragments())
            if (f instanceof ReferralFragment) page = (ReferralFragment) f;
        assertNotNull(page);
        assertTrue(texts(page.getView()).contains("QWERTY"));

        page.getView().findViewById(R.id.llSendByQRButton).performClick();
        Fragment qr = shown(activity);
        assertTrue(String.valueOf(qr), qr instanceof ReferralQrFragment);
        assertEquals("Y", ((TextView) qr.getView().findViewById(R.id.txvPromoCodeLetterSix)).getText().toString());
        ImageView image = qr.getView().findViewById(R.id.imvQrCode);
        assertEquals("https://portal.example/r/QWERTY", PromoJobsTest.decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    @Test
    public void rulesPageLoadsItsUrl() {
        ESTActivity activity = start();
        String url = "http://127.0.0.1:" + auth.getPort() + "/rules";
        activity.showWebRules(url, 1, TransitionType.Next);
        Fragment rules = shown(activity);
        assertTrue(String.valueOf(rules), rules instanceof WebRulesFragment);
        WebView web = rules.getView().findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    static String texts(android.view.View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out.toString();
    }
}
