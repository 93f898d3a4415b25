package est.driver.gps.track;

import est.driver.gps.GpsFix;

/**
 * Handler for location fixes
 */
public interface LocationListener {
    /**
     * Called once for each received fix.
     */
    void onLocation(GpsFix fix);
}
