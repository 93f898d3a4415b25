/*
 * Keeps pause intervals in memory and writes each newly added one to the store's pauses table;
 * clear and replaceAll change only the list.
 */
package est.driver.gps.track;

import java.util.ArrayList;
import java.util.List;

public class TrackIntervals {
    final ArrayList<TimeInterval> intervals = new ArrayList();
    TrackStore store;

    TrackIntervals(TrackStore store) {
        this.store = store;
    }

    synchronized void clear() {
        intervals.clear();
    }

    synchronized void add(long t1, long t2) {
        TimeInterval iv = new TimeInterval(t1, t2);
        intervals.add(iv);
        store.addPause(iv);
    }

    public synchronized long totalSeconds() {
        long ms = 0L;
        for (TimeInterval iv : intervals) ms += iv.timeEnd - iv.timeBegin;
        // Milliseconds are summed first and then truncated: 1500 ms plus 1700 ms gives 3 s.
        return ms / 1000;
    }

    synchronized void replaceAll(List<TimeInterval> list) {
        intervals.clear();
        intervals.addAll(list);
    }
}
