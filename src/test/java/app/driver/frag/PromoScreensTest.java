/*
 * Drives ESTActivity under Robolectric through the promotion hub, the referral levels list and the
 * tutorial with its intro videos, checking which fragment each step shows. Most tests begin with
 * launchWithCode, which puts a referral code and its link into the session so the card, QR and
 * sharing screens have data to show. Tests that need referrals set a dispatch profile and start
 * the connector before they open the list. Timed screens are moved forward by idling the main
 * looper for set durations, and clock reads the landing timer back digit by digit. Two PdfDocument
 * shadows replace the native PDF code: one writes a minimal file for sharing, and the other draws
 * the page onto a bitmap so decode can read the printed QR.
 */
package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.StandInTest;
import est.driver.ShareActivity;
import est.driver.common.TransitionType;
import est.driver.frag.promo.businesscard.BusinessCardSliderFragment;
import est.driver.frag.promo.businesscard.BusinessCardType;
import est.driver.frag.promo.businesscard.CardPrintAdapter;
import est.driver.frag.promo.cards.PromoCardFragment;
import est.driver.frag.promo.landings.CardLandingFragment;
import est.driver.frag.promo.landings.LandingContentFragment;
import est.driver.frag.promo.landings.LandingContentItemSliderFragment;

/** The promotion hub (business cards, landings), referral levels and the tutorial with its intro videos, through ESTActivity. */
@RunWith(RobolectricTestRunner.class)
public class PromoScreensTest extends StandInTest {
    /** The app opened for a driver whose session holds the referral code PROMO7 and its link. */
    private static ESTActivity launchWithCode() {
        // The session fields are set after launch, so they are read only by screens opened later
        // in the test, not by the first screen.
        ESTActivity activity = launch();
        ESTApp.instance.session.refcode = "PROMO7";
        ESTApp.instance.session.refcodeUrl = "https://portal.example/r/PROMO7";
        return activity;
    }

    private static void back(ESTActivity activity) {
        // Only the ACTION_DOWN event is sent, and it goes straight to the activity's onKeyDown, so
        // the test exercises the activity's own back handling without going through a window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static String clock(View timer) {
        StringBuilder out = new StringBuilder();
        // The eight ids give the timer's six digits in order, and each 0 entry becomes a colon, so
        // a full timer reads like "04:00:00". Zero works as the marker because no view id found by
        // findViewById is looked up for it.
        for (int id : new int[] {R.id.txvHourTens, R.id.txvHourOnes, 0, R.id.txvMinuteTens, R.id.txvMinuteOnes, 0, R.id.txvSecondTens, R.id.txvSecondOnes})
            out.append(id == 0 ? ":" : ((TextView) timer.findViewById(id)).getText());
        return out.toString();
    }

    /**
     * Turns a QR image back into its text with ZXing; a bitmap with no readable code makes the
     * reader throw, which fails the test.
     */
    static String decode(Bitmap qr) throws Exception {
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the ARGB pixels row by row, with the stride equal to the width, which is the
        // layout RGBLuminanceSource expects.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    // A driver with a confirmed phone and an e-mail (account level 6) opens his passengers' levels from the drawer; level 1 lists the two referrals the dispatch profile holds, newest first.
    @Test
    public void referralLevelsListTwoReferralsNewestFirst() throws Exception {
        ESTActivity activity = launch();
        // A status above 5 is account level 6, which the levels list needs before it shows real
        // referrals.
        List<String> answers = signIn("+79990001122", "levels@example.com", 6);
        assertNotEquals("error", answers.get(0));
        await(() -> ESTApp.instance.auth.getUserStatus() > 5);
        // The profile lists the older referral first, so the newest-first order asserted below has
        // to come from the screen, not from the input order.
        dispatch.setProfile(new JSONObject().put("referrals", new JSONArray()
                .put(new JSONObject().put("date", "2026-10-03 08:15:00"))
                .put(new JSONObject().put("date", "2026-12-01 19:40:00"))));
        ESTApp.instance.startConnector();
        // Waiting for the session to hold both referrals makes sure the connector has read the
        // profile before the drawer is opened.
        await(() -> ESTApp.instance.session.clientReferrals.size() == 2);

        // Passing false opens the drawer without animation, so the side menu item can be clicked
        // right away.
        ESTApp.instance.sideMenu.drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        click(activity.findViewById(R.id.sideMenu), activity.getString(R.string.side_passengers));
        Fragment levels = shown(activity);
        assertTrue(String.valueOf(levels), levels instanceof LevelsFragment);
        final ListView list = levels.getView().findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        String rows = texts(list);
        assertTrue(rows, rows.indexOf("2026-12-01 19:40:00") < rows.indexOf("2026-10-03 08:15:00"));
        // The rows text starts with the level number 1, then the later date, then the next row's
        // number 2, which means the newest referral is the first row.
        assertTrue(rows, rows.startsWith("1\n2026-12-01 19:40:00\n2\n"));
    }

    // Without a referral code in the session the referral network does not open: the driver is told, the screen stays.
    @Test
    public void referralNetRefusedWithoutACode() {
        // Plain launch sets no referral code in the session, which is the case this test checks.
        ESTActivity activity = launch();
        Fragment before = shown(activity);
        activity.showYoutubeScreen(false, 0, TransitionType.Next);
        // The check compares object identity: the exact fragment from before is still shown, so no
        // transition took place.
        assertTrue(shown(activity) == before);
        assertEquals("Не удается получить реферальный код", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    // Below account level 6 (no e-mail) level 1 is the invite placeholder, though the profile holds referrals.
    @Test
    public void referralListNeedsLevelSix() throws Exception {
        ESTActivity activity = launch();
        dispatch.setProfile(new JSONObject().put("referrals", new JSONArray().put(new JSONObject().put("date", "2026-12-01 19:40:00"))));
        ESTApp.instance.startConnector();
        await(() -> ESTApp.instance.session.clientReferrals.size() > 0);
        activity.showLevels(false, TransitionType.Standard);
        Fragment levels = shown(activity);
        // Asks the pager's adapter directly for page 0's fragment, so the test does not depend on
        // which pages the pager has already created.
        Fragment first = (Fragment) ((ViewPager) levels.getView().findViewById(R.id.viewpager)).getAdapter()
                .instantiateItem((ViewPager) levels.getView().findViewById(R.id.viewpager), 0);
        assertTrue(String.valueOf(first), first instanceof est.driver.frag.stub.ReferralFragment);
    }

    // A shared subject's timer runs 4 hours from the share (here shared 3:59:50 ago); when it runs out no subject is chosen and the share button is back.
    // The next item's slider then shows its own pages.
    @Test
    public void landingTimerRunsOutAfterFourHours() throws Exception {
        ESTActivity activity = launchWithCode();
        // The share time is set 4 hours minus 10 seconds ago, so only 10 seconds are left on the
        // timer.
        activity.getPromoItem().select(0, "twitter", new org.joda.time.DateTime().minusHours(4).plusSeconds(10).toString());
        activity.showLandingItem(0, 0, TransitionType.Next);
        Fragment item = shown(activity);
        ((ViewPager) item.getView().findViewById(R.id.vpSlider)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, item.getView().findViewById(R.id.tfTimerFrame).getVisibility());
        // Idling 11 seconds takes the clock 1 second past the end: the 10 seconds left run out,
        // the selection is cleared to -1, and the share button comes back.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertEquals(-1, activity.getPromoItem().getSelectedPosition());
        assertEquals(View.VISIBLE, item.getView().findViewById(R.id.btnShareInSocialNet).getVisibility());
        assertEquals(View.GONE, item.getView().findViewById(R.id.tfTimerFrame).getVisibility());

        // the next landing item's slider shows its own pages
        activity.showLandingItem(0, 1, TransitionType.Next);
        View page = ((ViewPager) shown(activity).getView().findViewById(R.id.vpSlider)).getChildAt(0);
        assertEquals("В аэропорт без опозданий", ((TextView) page.findViewById(R.id.txvSliderTitle)).getText().toString());
    }

    // A subject shared "in the future" (the device clock was set back since) counts down the whole 4 hours
    // (less the screen's slide-in).
    @Test
    public void landingSharedAheadOfTheClockShowsFourHours() {
        ESTActivity activity = launchWithCode();
        // The share time is set 3 minutes ahead of now, yet the timer below reads 03:59:59 rather
        // than counting from that later time.
        activity.getPromoItem().select(0, "twitter", new org.joda.time.DateTime().plusMinutes(3).toString());
        activity.showLandingItem(0, 0, TransitionType.Next);
        Fragment item = shown(activity);
        ((ViewPager) item.getView().findViewById(R.id.vpSlider)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03:59:59", clock(item.getView().findViewById(R.id.tfTimerFrame)));
    }

    /** PdfDocument's native part (absent under Robolectric): counts the finished pages and writes a PDF header and trailer. */
    @Implements(android.graphics.pdf.PdfDocument.class)
    public static class ShadowPdfDocument {
        /**
         * Counts nativeFinishPage calls for this document, so the written header reports, for
         * example, "% pages: 1" after one finished page.
         */
        private int pages;
        @Implementation protected long nativeCreateDocument() { return 1; }
        /**
         * Every page gets the same fixed handle, and nothing is drawn anywhere.
         */
        @Implementation protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) { return 1; }
        @Implementation protected void nativeFinishPage(long doc) { pages++; }
        @Implementation protected void nativeClose(long doc) { }
        @Implementation protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
            // The bytes begin with "%PDF-", which is all the sharing test reads back.
            out.write(("%PDF-1.4\n% pages: " + pages + "\n%%EOF\n").getBytes("US-ASCII"));
        }
    }

    /** PdfDocument's native part with the page drawn on the bitmap set here (the page's canvas shares the bitmap's). */
    @Implements(android.graphics.pdf.PdfDocument.class)
    public static class PdfOnBitmap extends ShadowPdfDocument {
        static Bitmap sheet;
        static final List<Canvas> kept = new ArrayList<>(); // the page frees the native canvas they share
        /**
         * Returns the native pointer of a Canvas over sheet, so whatever the page draws lands on
         * that bitmap.
         */
        @Implementation protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) {
            Canvas canvas = new Canvas(sheet);
            kept.add(canvas);
            return ReflectionHelpers.getField(canvas, "mNativeCanvasWrapper");
        }
    }

    // The printed page's first card shows the whole code and a QR of the link that decodes.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = PdfOnBitmap.class)
    public void printedCardShowsCodeAndQr() throws Exception {
        ESTActivity activity = launchWithCode();
        // The QR is 430 by 430 pixels and encodes the session link, so reading it back from the
        // page checks the whole path from drawing to print.
        Bitmap qr = net.glxn.qrgen.android.QRCode.from("https://portal.example/r/PROMO7").withSize(430, 430).bitmap();
        CardPrintAdapter print = new CardPrintAdapter(activity, "PROMO7", BusinessCardType.CLIENT, 0, qr);
        // The sheet has to be set before onWrite starts a page, since nativeStartPage wraps
        // whatever bitmap is in sheet.
        PdfOnBitmap.sheet = Bitmap.createBitmap(1190, 1684, Bitmap.Config.ARGB_8888);
        print.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build(),
                new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() { }, null);
        File out = new File(activity.getCacheDir(), "print.pdf");
        print.onWrite(new PageRange[] {PageRange.ALL_PAGES}, ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() { });
        // Crops the top-left 297 by 561 pixels (1190/4 and 1684/3) where the first card is
        // expected, and decodes only that part, so the QR has to be readable from the card area
        // alone.
        assertEquals("https://portal.example/r/PROMO7", decode(Bitmap.createBitmap(PdfOnBitmap.sheet, 0, 0, 1190 / 4, 1684 / 3)));
    }

    // Promotion tab -> business cards for clients (code and QR of the link) -> shared as a PDF; landings -> a subject shared -> the other subject's timer.
    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void promoHubCardsSharedAsPdfAndLandingTimer() throws Exception {
        ESTActivity activity = launchWithCode();

        // Opens the referral network on page 1; PromotionFragment is a child of that screen, so it
        // is searched for among the child fragments.
        activity.showYoutubeScreen(false, 1, TransitionType.Standard);
        Fragment net = shown(activity);
        PromotionFragment promo = null;
        for (Fragment f : net.getChildFragmentManager().getFragments())
            if (f instanceof PromotionFragment) promo = (PromotionFragment) f;
        assertNotNull(promo);
        tap(promo.getView().findViewById(R.id.rlBusinessCards));
        Fragment cards = shown(activity);
        assertTrue(String.valueOf(cards), cards instanceof PromoCardFragment);
        tap(cards.getView().findViewById(R.id.flCardsForClients));
        Fragment slider = shown(activity);
        assertTrue(String.valueOf(slider), slider instanceof BusinessCardSliderFragment);
        View page = ((ViewPager) slider.getView().findViewById(R.id.vpBusinessCardSlider)).getChildAt(0);
        // The first and sixth letter boxes show the first and last characters of PROMO7.
        assertEquals("P", ((TextView) page.findViewById(R.id.txvPromoCodeLetterOne)).getText().toString());
        assertEquals("7", ((TextView) page.findViewById(R.id.txvPromoCodeLetterSix)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imvQrCode)).getDrawable()).getBitmap();
        assertEquals("https://portal.example/r/PROMO7", decode(qr));

        tap(slider.getView().findViewById(R.id.imbStandardShareDialog));
        // The share button starts a chooser; the real share intent is wrapped in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] head = new byte[5];
        try (InputStream in = activity.getContentResolver().openInputStream(pdf)) {
            // Reading 5 bytes from the shared Uri checks that the file was written through the
            // PdfDocument shadow and can be opened by the receiving app.
            assertEquals(5, in.read(head));
        }
        assertEquals("%PDF-", new String(head, "US-ASCII"));

        back(activity);
        assertTrue(shown(activity) instanceof PromoCardFragment);
        back(activity);
        net = shown(activity);
        // PromotionFragment is looked up again from the screen shown after the two back presses,
        // not reused from the earlier reference.
        for (Fragment f : net.getChildFragmentManager().getFragments())
            if (f instanceof PromotionFragment) promo = (PromotionFragment) f;
        tap(promo.getView().findViewById(R.id.rlLandings));
        Fragment landings = shown(activity);
        assertTrue(String.valueOf(landings), landings instanceof CardLandingFragment);
        click(landings.getView(), "Пассажирам");
        Fragment content = shown(activity);
        assertTrue(String.valueOf(content), content instanceof LandingContentFragment);
        click(content.getView(), "Первая поездка");
        Fragment item = shown(activity);
        assertTrue(String.valueOf(item), item instanceof LandingContentItemSliderFragment);
        tap(item.getView().findViewById(R.id.btnShareInSocialNet));
        // Robolectric only records activities that are started, so the ShareActivity intent is
        // taken from the record and the activity is built by hand with it.
        Intent toShare = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        ShareActivity sharing = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        click(sharing.getWindow().getDecorView(), "Twitter");
        // Picking a network marks subject 0 as selected, which starts its 4-hour timer.
        assertEquals(0, activity.getPromoItem().getSelectedPosition());

        ((ViewPager) item.getView().findViewById(R.id.vpSlider)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View timer = item.getView().findViewById(R.id.tfTimerFrame);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(View.GONE, item.getView().findViewById(R.id.btnShareInSocialNet).getVisibility());
        // Just after sharing, the full 4 hours are shown, and the share button is hidden in favour
        // of the timer.
        assertEquals("04:00:00", clock(timer));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        // After 61 seconds the timer reads 04:00:00 minus 0:01:01, which is 03:58:59.
        assertEquals("03:58:59", clock(timer));
    }

    // Promotion tab -> "others" -> the 13 tutorial pages paged with Next, OK back to the promotion tab; the intro video, Next -> the second video.
    @Test
    public void tutorialPagedThroughAndIntroVideosOpened() throws Exception {
        ESTActivity activity = launchWithCode();
        activity.showYoutubeScreen(false, 1, TransitionType.Standard);
        Fragment net = shown(activity);
        for (Fragment f : net.getChildFragmentManager().getFragments())
            if (f instanceof PromotionFragment) tap(f.getView().findViewById(R.id.rlOthers));
        Fragment tutorial = shown(activity);
        assertTrue(String.valueOf(tutorial), tutorial instanceof TutorialFragment);
        ViewPager pages = tutorial.getView().findViewById(R.id.view_pager);
        // Twelve Next taps move through pages 1 to 12 of the 13; idling 1 second after each lets
        // the page change settle before the index is checked.
        for (int i = 1; i < 13; i++) {
            tap(tutorial.getView().findViewById(R.id.nextButton));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertEquals(i, pages.getCurrentItem());
        }
        assertTrue(texts(pages).contains("Ваш мульти-городной бизнес такси"));
        assertEquals(View.VISIBLE, tutorial.getView().findViewById(R.id.tvOK).getVisibility());
        assertEquals(View.VISIBLE, tutorial.getView().findViewById(R.id.ivIndicatorAct13).getVisibility());
        // Next on the last page leaves the tutorial and returns to the referral network's page 1.
        tap(tutorial.getView().findViewById(R.id.nextButton));
        net = shown(activity);
        assertTrue(String.valueOf(net), net instanceof ReferralNetFragment);
        assertEquals(1, ((ViewPager) net.getView().findViewById(R.id.vpReferralNet)).getCurrentItem());

        activity.showYoutubeScreen(true, 0, TransitionType.Next);
        Fragment intro = shown(activity);
        assertTrue(String.valueOf(intro), intro instanceof YoutubeIntroFragment);
        String call = lastPlayerCall(intro);
        // The intro screen's player is checked for its own video id in the last call it made.
        assertTrue(call, call.contains("gBK0kqmd-7E"));
        tap(intro.getView().findViewById(R.id.nextButton));
        Fragment video = shown(activity);
        assertTrue(String.valueOf(video), video instanceof YoutubeVideoFragment);
        // Moving on from the intro records in preferences that the first video was shown.
        assertTrue(activity.getSharedPreferences("youtubeVideoStatus", 0).getBoolean("video1WasShown", false));
        call = lastPlayerCall(video);
        assertTrue(call, call.contains("8bapQJ6mdLM"));
    }

    /** The network reported up (as the system does for a new default-network callback) and the IFrame player of the screen's video made ready (as its page would report); then the last call the player made to its page. */
    private static String lastPlayerCall(Fragment screen) {
        // Reports a network to every registered default-network callback, since the player screens
        // only go on once they see the network is up.
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) screen.getContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (android.net.ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks())
            callback.onAvailable(network.getActiveNetwork());
        shadowOf(Looper.getMainLooper()).idle();
        Fragment player = screen.getChildFragmentManager().findFragmentById(R.id.youtube_fragment);
        android.webkit.WebView web = find(player.getView(), android.webkit.WebView.class);
        // Takes the JavaScript interface the player registered on its WebView, so the test can
        // send the events the player's page would send.
        com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge bridge =
                (com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        // The ready events are sent in the order the page would send them: the API first, then the
        // player.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf makes the result "null" when nothing was loaded, so the callers' contains
        // checks fail with a message instead of throwing.
        return String.valueOf(shadowOf(web).getLastLoadedUrl());
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, pre-order search: the view itself is checked before its children, and the
        // first match in child order wins.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        // Returns null when neither this view nor any view below it is of the type.
        return null;
    }
}
