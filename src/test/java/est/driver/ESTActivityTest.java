package est.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import app.driver.frag.AboutPagerFragment;
import app.driver.frag.DriverRateFragment;
import app.driver.frag.HomeFragment;
import app.driver.frag.RocketFragment;
import est.driver.common.DialogHelper;
import est.driver.common.TransitionType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The frame of ESTActivity with the manifest's ESTApp, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ESTActivityTest extends StandInTest {

    static void back(ESTActivity a) throws Exception {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(5);
    }

    /** Lets the drawer's slide run: it moves only as frames are drawn and the clock goes on. */
    static void frames(ESTActivity a) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    // A fresh install (no saved profile, not signed in) routes from the main screen to the intro.
    @Test
    public void freshStartShowsTheIntro() throws Exception {
        ESTActivity a = start();
        assertTrue(a.getCurrentFragment() instanceof RocketFragment);
    }

    // A restore whose initTime is not this process's opens home.
    @Test
    public void restoreFromAnotherProcessOpensHome() throws Exception {
        Bundle saved = new Bundle();
        saved.putLong("initTime", -5);
        ESTActivity a = Robolectric.buildActivity(ESTActivity.class).setup(saved).get();
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof HomeFragment);
    }

    // Back closes the pop-up and leaves the screen under it.
    @Test
    public void backClosesThePopUp() throws Exception {
        ESTActivity a = start();
        a.showFragment(DriverRateFragment.newInstance(), TransitionType.PopUpStandard);
        idle(5);
        assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.flAboveFrame));
        back(a);
        idle(15);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.flAboveFrame));
        assertEquals(View.GONE, a.findViewById(R.id.flUnderPopUpFrame).getVisibility());
        assertTrue(a.getCurrentFragment() instanceof RocketFragment);
    }

    // Back with the drawer open closes the drawer, not the screen.
    @Test
    public void backClosesTheDrawer() throws Exception {
        ESTActivity a = start();
        a.showHomeScreen(TransitionType.NoAnimation);
        idle(5);
        ESTApp.instance.sideMenu.open();
        frames(a);
        assertTrue(ESTApp.instance.sideMenu.drawer.isDrawerOpen(GravityCompat.START));
        back(a);
        frames(a);
        assertFalse(ESTApp.instance.sideMenu.drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(a.getCurrentFragment() instanceof HomeFragment);
        assertFalse(a.isFinishing());
    }

    // A drawer item opens its screen; the exit item (state 0) resets the session and goes home.
    @Test
    public void drawerItemOpensItsScreenAndExitResetsTheSession() throws Exception {
        ESTActivity a = connected();
        a.showHomeScreen(TransitionType.NoAnimation);
        idle(5);
        View panel = a.findViewById(R.id.sideMenu);
        ESTApp.instance.sideMenu.open();
        frames(a);
        click(panel, a.getString(R.string.side_about));
        frames(a);
        assertTrue(a.getCurrentFragment() instanceof AboutPagerFragment);
        ESTApp.instance.sideMenu.open();
        frames(a);
        click(panel, a.getString(R.string.side_logout));
        frames(a);
        assertFalse(ESTApp.instance.api.isConnected());
        waitFor(() -> dispatch.getSession() == null);
        assertNull(dispatch.getSession());
        assertTrue(a.getCurrentFragment() instanceof HomeFragment);
    }

    // MENU → Settings → order filter → on sends SettingRequest(1022, "1"); MENU → about shows the version.
    @Test
    public void menuFilterOnReachesTheDispatchServer() throws Exception {
        ESTActivity a = connected();
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(2);
        View menu = a.findViewById(R.id.llMenuList);
        click(menu, a.getString(R.string.menu_settings));
        click(menu, a.getString(R.string.menu_filter));
        click(menu, a.getString(R.string.menu_on));
        waitFor(() -> "1".equals(dispatch.getSetting("1022")));
        assertEquals("1", dispatch.getSetting("1022"));
        assertEquals(View.GONE, a.findViewById(R.id.flMenu).getVisibility());

        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(2);
        click(menu, a.getString(R.string.menu_about));
        idle(2);
        assertEquals("Версия 1.0", ((TextView) a.findViewById(R.id.tvMessageBody)).getText().toString());
    }

    // The message box shows header and body; back presses its second button.
    @Test
    public void messageBoxBackPressesSecondButton() throws Exception {
        ESTActivity a = start();
        final boolean[] second = {false};
        DialogHelper.showDialog(0, "Внимание", "Текст", "Да", null, "Нет", v -> second[0] = true);
        idle(2);
        assertTrue(a.isMessageVisible());
        assertEquals("Внимание", ((TextView) a.findViewById(R.id.tvMessageHeader)).getText().toString());
        assertEquals("Текст", ((TextView) a.findViewById(R.id.tvMessageBody)).getText().toString());
        back(a);
        assertTrue(second[0]);
        assertFalse(a.isMessageVisible());
        assertTrue(a.getCurrentFragment() instanceof RocketFragment);
    }

    // From the sixth launch on, home asks once for a rating in a pop-up.
    @Test
    public void homeAsksForARatingFromTheSixthLaunch() throws Exception {
        ESTActivity a = start();
        ESTApp.instance.getPreferences().edit().putInt("launchCount", 6).commit();
        a.showHomeScreen(TransitionType.NoAnimation);
        idle(5);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.flAboveFrame) instanceof DriverRateFragment);
    }

    // On home, the first back only warns; the second ends the dispatch session and finishes.
    @Test
    public void doubleBackOnHomeEndsTheSession() throws Exception {
        ESTActivity a = connected();
        a.showHomeScreen(TransitionType.NoAnimation);
        idle(5);
        back(a);
        assertEquals(a.getString(R.string.main_exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
        waitFor(() -> dispatch.getSession() == null);
        assertNull(dispatch.getSession());
    }
}
