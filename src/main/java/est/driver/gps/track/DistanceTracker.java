package est.driver.gps.track;

import java.util.ArrayList;
import java.util.List;

import est.driver.gps.GpsFix;

/**
 * Holds the waiting (idle) intervals of a trip, twin of TrackIntervals for pauses: start opens an
 * interval at the car's position, update extends the open one, stop discards it. Each change is
 * written to the store's idles table.
 */
public class DistanceTracker {
    final ArrayList<TimeInterval> intervals = new ArrayList<>();
    TrackStore store;
    TimeInterval current = null;

    DistanceTracker(TrackStore store) {
        this.store = store;
    }

    synchronized void start(long begin, long end, GpsFix at) {
        current = new TimeInterval(begin, end, at);
        intervals.add(current);
        store.addIdle(current);
    }

    synchronized void update(long t) {
        if (current == null) return;
        current.extendEnd(t);
        store.updateIdle(current);
    }

    /**
     * Discards the open interval: it stays listed and stored, marked deleted.
     */
    synchronized void stop() {
        if (current == null) return;
        current.deleted = true;
        store.updateIdle(current);
        current = null;
    }

    synchronized void reset() {
        intervals.clear();
        current = null;
    }

    synchronized void replaceAll(List<TimeInterval> list) {
        intervals.clear();
        intervals.addAll(list);
        current = null;
    }

    public synchronized long totalSeconds() {
        long ms = 0L;
        for (TimeInterval iv : intervals) {
            if (!iv.deleted) ms += iv.timeEnd - iv.timeBegin;
        }
        return ms / 1000;
    }

    /**
     * Seconds of chargeable waiting: the intervals that lasted at least minMs.
     */
    synchronized double recentDistance(long minMs) {
        long ms = 0L;
        for (TimeInterval iv : intervals) {
            long len = iv.timeEnd - iv.timeBegin;
            if (!iv.deleted && len >= minMs) ms += len;
        }
        return ms / 1000.0;
    }

    /**
     * Metres from where the open interval began; 0 with no open interval or no fix.
     */
    synchronized double distanceFrom(GpsFix fix) {
        if (current == null || fix == null) return 0;
        GpsFix at = new GpsFix();
        at.latitude = current.lat;
        at.longitude = current.lon;
        return fix.distanceTo(at);
    }
}
