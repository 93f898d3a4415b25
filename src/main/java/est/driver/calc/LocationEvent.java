package est.driver.calc;

import est.driver.gps.GpsFix;

/**
 * A kept track point with the meter state computed for it by TripRecorder.recalculate.
 */
public class LocationEvent {
    public final GpsFix fix;
    /** Charging had begun (free part passed). */
    public boolean moving;
    /** Below the slow-speed threshold: charged partly by time. */
    public boolean slow;
    /** Time cost reached its cap (charging by time stopped). */
    public boolean stopped;
    public long elapsed;
    public double distance;
    public double timeCost;
    public double distanceCost;

    public LocationEvent(GpsFix fix) {
        this.fix = fix;
    }

    public void update(boolean moving, long elapsedMs, double distance, double timeCost, double distanceCost, boolean slow, boolean stopped) {
        this.moving = moving;
        this.elapsed = elapsedMs;
        this.distance = distance;
        this.timeCost = timeCost;
        this.distanceCost = distanceCost;
        this.slow = slow;
        this.stopped = stopped;
    }

    public void clear() {
        update(false, 0, 0, 0, 0, false, false);
    }
}
