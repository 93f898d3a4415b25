package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.StandInTest;
import est.driver.common.TransitionType;
import est.driver.gps.GpsFix;
import est.driver.user.GraphicMode;
import est.driver.user.TariffManager;
import stubs.AuthServer;
import stubs.DispatchServer;

/**
 * The taximeter screen: ESTActivity.showTaxometer opens FTaxometr on the driver's own tariff,
 * and the fare it shows follows the fixes reaching the location hub.
 */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox: sharing one with the app's static state left the sign-in tests that run after
// it on a plain Application without callbacks (est.auth.FiscalReceiptTest and others).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FTaxometrTest {
    static final double R = 6371000.0;
    DispatchServer dispatch;
    AuthServer auth;
    ActivityController<ESTActivity> controller;

    @Before
    public void setUp() throws Exception {
        dispatch = StandInTest.newDispatch();
        auth = StandInTest.newAuth();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the screen's timer and the app's links before the stand-ins go.
        if (controller != null)
            controller.pause().stop().destroy();
        ESTApp app = (ESTApp) RuntimeEnvironment.getApplication();
        app.tripRecorder.release(app);
        app.shutdown();
        StandInTest.close(dispatch);
        StandInTest.close(auth);
        GraphicMode.setPrimitiveGraphic(false);
    }

    @Test
    public void fareFollowsFixesOnOwnTariff() throws Exception {
        ESTApp app = (ESTApp) RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(ESTActivity.class).setup();
        ESTActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Own tariff: prepay 100 with 1 km / 5 min included, then 20 per km, 5 per minute.
        TariffManager store = app.session.tarifStore;
        TariffManager.Tariff own = store.getTariffs().get(0);
        store.saveTariff(app, own, 100, 1, 5, 20, 5, false, false, false, "city");
        store.selectTariff(app, own.number);
        app.session.profile.setData(new JSONObject("{\"tariff-id\":-100}"));
        // The meter reads Robolectric's clock, which animation frames move on: the simple display
        // (digits set without rolling) keeps the screen from moving it while the fare is read.
        GraphicMode.setPrimitiveGraphic(true);

        activity.showTaxometer(0, TransitionType.NoAnimation);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("frag");
        assertTrue(String.valueOf(shown), shown instanceof FTaxometr);
        FTaxometr meter = (FTaxometr) shown;

        // 2 km north in 100 s: the first km is included, the second costs 20.
        double step = Math.toDegrees(200 / R);
        for (int i = 0; i <= 10; i++) {
            // 10 s on Robolectric's clock, which the meter reads
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            GpsFix f = new GpsFix();
            f.time = ESTApp.getClock().now();
            f.latitude = 55.0 + i * step;
            f.longitude = 37.0;
            f.accuracy = 2;
            f.speed = 72;
            app.locationSource.onFix(f);
        }
        // the looper runs once the meter has counted the fixes, so no frame passes between
        for (int i = 0; i < 40 && Math.abs(app.tripRecorder.currentCost() - 120) > 0.01; i++)
            Thread.sleep(100);
        for (int i = 0; i < 40 && Math.abs(meter.currentValue - 120) > 0.01; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(120, meter.currentValue, 0.01);
    }
}
