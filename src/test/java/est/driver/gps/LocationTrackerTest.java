/*
 * Checks that a LocationSource passes platform GPS fixes to its listeners, and that NMEA sentences
 * fed straight into its tracker's NMEA listener then take over. The test delivers one platform
 * fix, then two GGA/RMC pairs, then a later platform fix that must be dropped. The listener only
 * appends to the list, so each size assertion counts the fixes delivered so far.
 */
package est.driver.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import est.driver.gps.track.LocationListener;

/** Fixes from the platform and from NMEA through LocationTracker into the LocationSource hub. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationTrackerTest {

    @Test
    public void nmeaTakesOverFromPlatformGps() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final List<GpsFix> fixes = new ArrayList<>();
        LocationSource source = new LocationSource(app);
        source.addListener(new LocationListener() {
            @Override
            public void onLocation(GpsFix fix) {
                fixes.add(fix);
            }
        });
        source.start();
        LocationManager lm = app.getSystemService(LocationManager.class);

        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(55.5);
        l.setLongitude(37.5);
        l.setAccuracy(20);
        shadowOf(lm).simulateLocation(l);
        // simulateLocation delivers through the main looper, so it is idled before the list is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
        // The expected 4 is the platform's accuracy of 20 divided by 5.
        assertEquals(4f, fixes.get(0).accuracy, 1e-6);

        // A receiver without HDOP gives accuracy 50: not passed on until a real value came.
        source.tracker.nmeaListener.onNmeaReceived(0, "$GPGGA,120000,5530.000,N,03730.000,E,1,04,,150.0,M,,M,,*00");
        source.tracker.nmeaListener.onNmeaReceived(0, "$GPRMC,120000,A,5530.000,N,03730.000,E,10.0,0.0,230324,,,A*00");
        assertEquals(1, fixes.size());
        // Second 120001 carries HDOP 1.2 and 8 satellites, so this pair is passed on.
        source.tracker.nmeaListener.onNmeaReceived(0, "$GPGGA,120001,5530.010,N,03730.000,E,1,08,1.2,150.0,M,,M,,*00");
        source.tracker.nmeaListener.onNmeaReceived(0, "$GPRMC,120001,A,5530.010,N,03730.000,E,10.0,0.0,230324,,,A*00");
        assertEquals(2, fixes.size());
        // 5530.010 is 55 degrees and 30.010 minutes: 55 + 30.010 / 60 = 55.5001667.
        assertEquals(55.5001667, fixes.get(1).latitude, 1e-6);
        // RMC speed is in knots: 10.0 × 1.852 = 18.52.
        assertEquals(18.52f, fixes.get(1).speed, 1e-3);

        // Once NMEA gave a fix, platform GPS fixes are ignored.
        l.setTime(l.getTime() + 2000);
        // Wall time and elapsed realtime both move on 2 s, and the looper is idled 2 s, so the
        // repeated Location reaches the source as a newer fix; the count staying at 2 then rests
        // on NMEA having taken over.
        l.setElapsedRealtimeNanos(l.getElapsedRealtimeNanos() + 2000000000L);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fixes.size());
        source.stop();
    }
}
