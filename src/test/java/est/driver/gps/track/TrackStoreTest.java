/*
 * Writes points, waiting intervals and a pause through one TrackStore, closes it, and opens a
 * second store on the same application to read them back. Points go straight to the store. Waiting
 * goes through a DistanceTracker, and the pause through TrackIntervals, both built on the store.
 * The restored tracker is filled from getAllIdles with replaceAll.
 */
package est.driver.gps.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import est.driver.calc.LocationEvent;
import est.driver.gps.GpsFix;

/** The trip's points, waiting intervals and pauses survive a restart of the store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackStoreTest {

    /**
     * Only time, position and a speed of 30 are set on the fix.
     */
    static LocationEvent point(long t, double lat, double lon) {
        GpsFix f = new GpsFix();
        f.time = t;
        f.latitude = lat;
        f.longitude = lon;
        f.speed = 30f;
        return new LocationEvent(f);
    }

    @Test
    public void restoreAfterReopen() {
        TrackStore store = new TrackStore(RuntimeEnvironment.getApplication());
        store.addPoint(point(1000, 55.75, 37.61));
        LocationEvent dropped = point(2000, 55.751, 37.611);
        store.addPoint(dropped);
        store.addPoint(point(3000, 55.752, 37.612));
        // The middle point is removed before closing, so the reopened store must skip it.
        store.removePoint(dropped);

        DistanceTracker waits = new DistanceTracker(store);
        // The first wait starts at 5 s with a position and is updated to 200 s: it lasts 195 s.
        waits.start(5000, 5000, point(5000, 55.752, 37.612).fix);
        waits.update(200000);
        // The second wait starts at 300 s without a fix and lasts 30 s; the restored list still
        // holds it, flagged deleted.
        waits.start(300000, 300000, null);
        waits.update(330000);
        waits.stop(); // under two minutes: discarded
        new TrackIntervals(store).add(400000, 460000);
        // Closing before reopening lets the second store read what the first wrote.
        store.close();

        TrackStore again = new TrackStore(RuntimeEnvironment.getApplication());
        List<GpsFix> points = again.getAllPoints();
        assertEquals(2, points.size());
        assertEquals(1000, points.get(0).time);
        assertEquals(3000, points.get(1).time);
        assertEquals(55.752, points.get(1).latitude, 1e-9);
        assertEquals(37.612, points.get(1).longitude, 1e-9);

        DistanceTracker restored = new DistanceTracker(again);
        restored.replaceAll(again.getAllIdles());
        assertEquals(2, restored.intervals.size());
        // (200000 − 5000) / 1000 = 195 s; the deleted 30 s wait adds nothing.
        assertEquals(195, restored.totalSeconds());
        assertEquals(195.0, restored.recentDistance(120000), 1e-9);
        assertTrue(restored.intervals.get(1).deleted);
        assertFalse(restored.intervals.get(0).deleted);
        // The kept interval holds the latitude of the fix given to start.
        assertEquals(55.752, restored.intervals.get(0).lat, 1e-9);

        List<TimeInterval> pauses = again.getAllPauses();
        assertEquals(1, pauses.size());
        // add(400000, 460000) gives 460 − 400 = 60 s.
        assertEquals(60, pauses.get(0).timeEnd / 1000 - pauses.get(0).timeBegin / 1000);
    }
}
