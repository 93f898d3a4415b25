package est.driver.gps;

/**
 * Receives the fixes of a LocationTracker or NmeaParser.
 */
public interface LocationCallback {
    void onFix(GpsFix fix);
}
