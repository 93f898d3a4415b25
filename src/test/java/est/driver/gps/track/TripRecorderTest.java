package est.driver.gps.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import est.driver.ESTApp;
import est.driver.calc.CalcResult;
import est.driver.gps.GpsFix;
import est.driver.gps.LocationSource;
import est.driver.json.OrderTariff;
import est.driver.user.UserSession;

/**
 * The taximeter: fixes from the location hub metered by TripRecorder under an order tariff,
 * with waiting, a pause and a restore after restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ESTApp.class)
public class TripRecorderTest {
    static final double R = 6371000.0;
    long T0;
    long now;
    Application app;
    UserSession user;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        T0 = now = ESTApp.getClock().now();
        user = new UserSession();
    }

    /** Moves Robolectric's clock, which the app reads, on to this time. */
    static long moveTo(long time) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(time - ESTApp.getClock().now()));
        return time;
    }

    /** Prepay 100, 1 km or 5 min included, 20/km, 5/min, waiting 3/min; surcharges 10, 2, 1, 0.5. */
    static OrderTariff tariff() {
        return new OrderTariff() {
            @Override public double getPrepay() { return 100; }
            @Override public double getDistanceRate() { return 1; }
            @Override public double getTimeRate() { return 5; }
            @Override public double getDistanceCost() { return 20; }
            @Override public double getTimeCost() { return 5; }
            @Override public double getWaitCost() { return 3; }
            @Override public String getName() { return "city"; }
            @Override public int getPrecision() { return 4; }
        };
    }

    static OrderTariff.OrderSurcharges surcharges() {
        OrderTariff.OrderSurcharges s = new OrderTariff.OrderSurcharges();
        s.startExtra = 10;
        s.kmExtra = 2;
        s.minExtra = 1;
        s.waitExtra = 0.5f;
        return s;
    }

    TripRecorder start(LocationSource source) throws InterruptedException {
        TripRecorder recorder = new TripRecorder(app, source, user);
        recorder.startTrip("77", tariff(), surcharges(), 0);
        // The test drives the 1 s tick itself.
        recorder.cancelTick();
        Thread.sleep(50);
        while (recorder.processing) Thread.sleep(5);
        return recorder;
    }

    static GpsFix fix(long time, double lat, double lon) {
        GpsFix f = new GpsFix();
        f.time = time;
        f.latitude = lat;
        f.longitude = lon;
        f.accuracy = 2;
        f.speed = 30;
        return f;
    }

    @Test
    public void tripFareWithWaitingPauseAndRestore() throws Exception {
        LocationSource source = new LocationSource(app);
        TripRecorder recorder = start(source);

        double lat0 = 55.0, lon0 = 37.0, step = Math.toDegrees(200 / R);
        // 2 km straight north at 72 km/h: the first km is included, the second charged by distance.
        for (int i = 0; i <= 10; i++) {
            now = moveTo(T0 + 10000 + i * 10000L);
            source.onFix(fix(now, lat0 + i * step, lon0));
        }
        recorder.flushPoints();
        double latB = lat0 + 10 * step;
        assertEquals(2000, recorder.totalDistance, 0.5);
        assertEquals(110 + 1000 / 1000.0 * 22, recorder.currentCost(), 0.01);

        // 250 m east in 90 s (10 km/h, half the 20 km/h threshold): half the distance by km,
        // half the time by minute.
        now = moveTo(T0 + 200000);
        source.onFix(fix(now, latB, lon0 + Math.toDegrees(250 / (R * Math.cos(Math.toRadians(latB))))));
        recorder.flushPoints();
        double fare = 110 + 1.125 * 22 + 45 / 60.0 * 6;
        assertEquals(fare, recorder.currentCost(), 0.01);

        // Three minutes of waiting at 3.5 per minute.
        recorder.startRecording();
        now = moveTo(now + 180000);
        fare += 3 * 3.5;
        assertEquals(fare, recorder.currentCost(), 0.01);
        recorder.stopRecording();

        // A minute of pause costs nothing; a minute standing after it is charged by time.
        recorder.pause();
        now = moveTo(now + 60000);
        recorder.resume();
        assertEquals(fare, recorder.currentCost(), 0.01);
        now = moveTo(now + 60000);
        fare += 6;
        assertEquals(fare, recorder.currentCost(), 0.01);

        CalcResult check = recorder.buildSummary();
        assertEquals(2.2f, check.distance, 1e-6);
        assertEquals(3, check.minIdle);
        assertEquals(1, check.pauseMinutes);
        assertEquals(fare, check.sum, 0.01);
        recorder.release(app);

        // After a restart the same order restores points, waiting and pause from storage.
        TripRecorder again = start(new LocationSource(app));
        assertEquals(2250, again.totalDistance, 1);
        assertEquals(fare, again.currentCost(), 0.01);
        again.release(app);
    }

    @Test
    public void includedMinutesThenTimeWithoutFixes() throws Exception {
        TripRecorder recorder = start(new LocationSource(app));
        now = moveTo(T0 + 4 * 60000);
        assertEquals(110, recorder.currentCost(), 0.01);
        // Past the 5 included minutes standing still: 3 minutes at 6.
        now = moveTo(T0 + 8 * 60000);
        assertEquals(110 + 3 * 6, recorder.currentCost(), 0.01);
        recorder.stop(true);
        recorder.release(app);
    }

    @Test
    public void platformFixesReachTheRecorder() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationSource source = new LocationSource(app);
        source.start();
        TripRecorder recorder = start(source);

        LocationManager lm = app.getSystemService(LocationManager.class);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(55.5);
        l.setLongitude(37.5);
        l.setAccuracy(5); // platform accuracy under 30 is divided by 5: valid
        l.setSpeed(10);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        // The GPS listener takes at most one fix a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(5);
        Location far = new Location(l);
        far.setAccuracy(60); // stays 60: rejected
        far.setTime(l.getTime() + 2000);
        far.setElapsedRealtimeNanos(l.getElapsedRealtimeNanos() + 2000000000L);
        shadowOf(lm).simulateLocation(far);
        shadowOf(Looper.getMainLooper()).idle();
        recorder.flushPoints();

        GpsFix last = recorder.getLastLocation();
        assertNotNull(last);
        assertEquals(55.5, last.latitude, 1e-9);
        assertEquals(36, last.speed, 1e-4);
        assertEquals(1, recorder.rejectedCount);
        source.stop();
        recorder.release(app);
    }
}
