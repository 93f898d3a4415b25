/*
 * Holds a closed time interval, optionally tagged with a GPS fix's latitude and longitude, and
 * measures how much of another interval lies inside it. extendEnd only moves the end later.
 */
package est.driver.gps.segment;

import est.driver.gps.GpsFix;

public class Segment {
    long start;
    long end;
    double lat = 0;
    double lon = 0;
    boolean inverted;

    Segment() {
    }

    Segment(long s, long e) {
        start = s;
        end = e;
    }

    Segment(long s, long e, GpsFix fix) {
        start = s;
        end = e;
        if (fix != null) {
            lat = fix.latitude;
            lon = fix.longitude;
        }
    }

    boolean contains(long time) {
        return (time >= start) && (time <= end);
    }

    /**
     * Inverted segments and intervals that only touch give 0. Otherwise the shared length: this
     * [10,20] against [15,30] gives 20-15=5, and against [5,25] gives the whole 10.
     */
    long overlap(long start2, long end2) {
        if (inverted) {
            return 0;
        }
        if ((end2 <= start) || (start2 >= end)) {
            return 0;
        }
        if (contains(start2) && contains(end2)) {
            return (end2 - start2);
        }
        if (contains(start2)) {
            return end - start2;
        }
        if (contains(end2)) {
            return end2 - start;
        }
        return end - start;
    }

    void extendEnd(long time) {
        if (time > end) {
            end = time;
        }
    }
}
