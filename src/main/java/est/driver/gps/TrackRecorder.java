package est.driver.gps;

import android.content.Context;

import app.driver.common.SessionManager;
import est.driver.command.GpsPositionRequest;
import est.driver.user.UserSession;

/**
 * Helper class for unified tracking logic. 
 * Current class subscribes to location manager updates, sends positions to the server
 * and notifies the listener about new gps fixes.
 * 
 * Free distance and free time (in seconds) of the active order are used for filtering
 * of positions sent to the server; both may be missing.
 */
public final class TrackRecorder {
	LocationTracker gpsTracker = null;	
    /**
     * The last fix sent to the server. It is shared by recordFix and recordSparseFix, so a send on
     * either path restarts the interval for both.
     */
    GpsFix lastPoint = null;
    LocationCallback listener;
    SessionManager orderSink;
    TrackRecorder2 trackStore;
    
	public TrackRecorder(final Context context, SessionManager orderSink, final UserSession driver) {
    	this.orderSink = orderSink;

        gpsTracker = new LocationTracker();
		trackStore = new TrackRecorder2();
		trackStore.start(context, driver);

        gpsTracker.start(context, new LocationCallback() {
            @Override
            public void onFix(GpsFix fix) {
            	// save position
                driver.location.updateFix(context, fix);
            	
                // send pos. info to server
            	if (driver.activeOrder != null)
            		recordFix(new GpsFix(fix), driver);
            	
            	// store point of the track
            	trackStore.addPoint(new GpsFix(fix));

            	// notify listener about new gps fix received
            	if (listener != null)
            		listener.onFix(fix);
            }        	
        }, new LocationCallback() { // coordinates from network
            @Override
            public void onFix(GpsFix fix) {
            	// A new GpsFix instance, because recordSparseFix keeps the instance it receives as
            	// lastPoint.
            	GpsFix f = new GpsFix(fix);
                driver.location.updateLatestFix(f);
            	recordSparseFix(f, driver);
            }        	
        });
    }

	public void setListener(LocationCallback listener) {
		this.listener = listener;
	}

	public void stop(Context context) {
		if (gpsTracker != null)
			gpsTracker.stop(context);
		if (trackStore != null)
			trackStore.flush();
		listener = null;
	}

	/**
	 * Calculate gps track for current active order
	 * @param fix new coordinate
	 * @param driver current driver session
	 */
	void recordFix(GpsFix fix, UserSession driver) {
        // Callers invoke this only with an active order. The first valid fix is sent with heading
        // 0; later ones only when they exceed the free distance or free time. If both limits are
        // null, nothing after the first fix is sent.
        if (isValidFix(fix)) {
	        double heading = 0.0;
	        if (lastPoint != null) {
	            // Whole seconds only: 30999 ms counts as 30, so with a free time of 30 the fix is
	            // held back.
	            long ftime = (fix.time - lastPoint.time)/1000; // Free time, calculate time frames in seconds
	            double fdistance = fix.distanceTo(lastPoint); // Free distance
	            if ((driver.activeOrder.getDistance() != null && (fdistance > driver.activeOrder.getDistance())) ||
	            	(driver.activeOrder.getTime() != null && (ftime > driver.activeOrder.getTime()))) {
	                // bearingBetween takes longitude before latitude.
	                heading = GpsFix.bearingBetween(lastPoint.longitude, lastPoint.latitude, fix.longitude, fix.latitude);
	                lastPoint.copyFrom(fix);
	            } else {
	                return;
	            }
	        } else {
	            lastPoint = new GpsFix(fix);
	        }
	        
	        GpsPositionRequest request = new GpsPositionRequest(fix, heading);
	        orderSink.send(request, null);
        }
	}
	
	public void recordSparseFix(GpsFix fix, UserSession driver) {
		
        double heading = 0.0;
        if (lastPoint != null) {
            long ftime = (fix.time - lastPoint.time)/1000; // Free time, calculate time frames in seconds
            // Waits at least twice the free time, e.g. 60 s for a free time of 30. With no active
            // order or no free time, only a fix arriving while lastPoint is null is sent.
            if (driver.activeOrder == null || driver.activeOrder.getTime() == null || (ftime < (driver.activeOrder.getTime() * 2))) {
                return;
            } else {
            	heading = GpsFix.bearingBetween(lastPoint.longitude, lastPoint.latitude, fix.longitude, fix.latitude);
            }
        }
        
        lastPoint = fix;
        GpsPositionRequest request = new GpsPositionRequest(fix, heading);
        orderSink.send(request, null);
	}
	
	public static boolean isValidFix(GpsFix fix) {
		// Rejects accuracy of 9 or more, and a latitude of exactly 0.
		if (fix == null || fix.accuracy >= 9 || fix.latitude == 0)
		return false;
		
		return true;
	}
}
