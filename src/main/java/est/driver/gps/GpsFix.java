package est.driver.gps;

import android.location.Location;

/**
 * One position fix: coordinates in degrees, time in epoch millis, speed in km/h and accuracy on
 * the scale the trackers use (valid below 9).
 */
public class GpsFix {
    static final double EARTH_RADIUS = 6371000.0;

    public double latitude, longitude;
    public long time;
    public float speed;
    public float accuracy;

    public GpsFix() {
    }

    public GpsFix(GpsFix fix) {
        copyFrom(fix);
    }

    /**
     * Stamped with the given time, not location.getTime(); speed is turned from m/s into km/h.
     */
    public GpsFix(Location location, long timeMs) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        speed = location.getSpeed() * 3.6f;
        time = timeMs;
    }

    /**
     * From the NMEA state: its speed is already in km/h and its time is the sentence timestamp.
     */
    public GpsFix(GpsState state) {
        latitude = state.latitude;
        longitude = state.longitude;
        accuracy = state.accuracy;
        speed = state.speed;
        time = state.timestamp;
    }

    public void copyFrom(GpsFix fix) {
        latitude = fix.latitude;
        longitude = fix.longitude;
        time = fix.time;
        speed = fix.speed;
        accuracy = fix.accuracy;
    }

    /**
     * Great-circle distance in metres.
     */
    public double distanceTo(GpsFix fix) {
        double dLat = Math.toRadians(fix.latitude - latitude);
        double dLon = Math.toRadians(fix.longitude - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(fix.latitude))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public double metersTo(GpsFix fix) {
        return distanceTo(fix);
    }

    public double secondsTo(GpsFix fix) {
        return Math.abs(time - fix.time) / 1000.0;
    }

    public boolean isSameTime(GpsFix fix) {
        return time == fix.time;
    }

    public boolean isSamePlace(GpsFix fix) {
        return latitude == fix.latitude && longitude == fix.longitude;
    }

    public boolean isWithin(GpsFix fix, float meters) {
        return distanceTo(fix) < meters;
    }

    /**
     * Called on the newest point: true when middle lies between start and this point, less than
     * 5 m off the straight line joining them.
     */
    public boolean isOnLine(GpsFix start, GpsFix middle) {
        double k = Math.cos(Math.toRadians(start.latitude));
        double bx = (longitude - start.longitude) * k, by = latitude - start.latitude;
        double px = (middle.longitude - start.longitude) * k, py = middle.latitude - start.latitude;
        double len2 = bx * bx + by * by;
        if (len2 == 0) return false;
        double t = (px * bx + py * by) / len2;
        if (t < 0 || t > 1) return false;
        double offDeg = Math.abs(px * by - py * bx) / Math.sqrt(len2);
        return Math.toRadians(offDeg) * EARTH_RADIUS < 5.0;
    }

    /**
     * Initial bearing in degrees 0..360 from the first point to the second; longitude first.
     */
    public static double bearingBetween(double lon1, double lat1, double lon2, double lat2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(f2);
        double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }
}
