package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.StandInTest;
import est.driver.common.TransitionType;

/** The referral network with its QR code and the rules web page, through ESTActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReferralScreensTest extends StandInTest {
    @Test
    public void referralNetShowsTheProfilesCodeAndItsQr() throws Exception {
        ESTActivity activity = launch();
        connect();
        dispatch.setProfile(new JSONObject().put("refcode", "QWERTY").put("refcode-url", "https://portal.example/r/QWERTY"));
        // The profile reaches the session asynchronously, so opening the screen before refcode is
        // set would leave the page without a code to show.
        waitFor(() -> ESTApp.instance.session.refcode != null);

        // This call is what puts ReferralNetFragment on screen, as the next assertion checks.
        activity.showYoutubeScreen(false, 0, TransitionType.Standard);
        Fragment net = shown(activity);
        assertTrue(String.valueOf(net), net instanceof ReferralNetFragment);
        ReferralFragment page = null;
        // The code page is a child of the network screen, so it is looked up in that screen's
        // child fragment manager; if several match, the last one is kept.
        for (Fragment f : net.getChildFragmentManager().getFragments())
            if (f instanceof ReferralFragment) page = (ReferralFragment) f;
        assertNotNull(page);
        assertTrue(texts(page.getView()).contains("QWERTY"));

        tap(page.getView().findViewById(R.id.llSendByQRButton));
        Fragment qr = shown(activity);
        assertTrue(String.valueOf(qr), qr instanceof ReferralQrFragment);
        // "QWERTY" has six letters, so the sixth letter box shows the last one, "Y".
        assertEquals("Y", ((TextView) qr.getView().findViewById(R.id.txvPromoCodeLetterSix)).getText().toString());
        ImageView image = qr.getView().findViewById(R.id.imvQrCode);
        // Decoding the bitmap checks that the QR carries the profile's refcode-url, not the bare
        // code.
        assertEquals("https://portal.example/r/QWERTY", PromoScreensTest.decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    @Test
    public void rulesPageLoadsItsUrl() {
        ESTActivity activity = launch();
        String url = "http://127.0.0.1:" + auth.getPort() + "/rules";
        activity.showWebRules(url, 1, TransitionType.Next);
        Fragment rules = shown(activity);
        assertTrue(String.valueOf(rules), rules instanceof WebRulesFragment);
        WebView web = rules.getView().findViewById(R.id.webView);
        // The WebView shadow records the URL handed to it instead of fetching it, so this checks
        // that the fragment loaded exactly the URL it was given.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
