/*
 * Copies a LocationEvent into a serializable point: the GPS fix's position, time and speed, plus
 * the meter's distance and slow flag at that fix. This lets the check summary keep its track
 * points.
 */
package est.driver.calc;

import java.io.Serializable;

/**
 * A track point as kept in the check summary.
 */
public class TrackPointRecord implements Serializable {
    public double latitude, longitude;
    public long time;
    public float speed;
    public double distance;
    public double cost;
    public boolean slow;

    public TrackPointRecord(LocationEvent event) {
        latitude = event.fix.latitude;
        longitude = event.fix.longitude;
        time = event.fix.time;
        speed = event.fix.speed;
        distance = event.distance;
        // The time part and the distance part reached at this point, stored as one cost.
        cost = event.timeCost + event.distanceCost;
        slow = event.slow;
    }
}
