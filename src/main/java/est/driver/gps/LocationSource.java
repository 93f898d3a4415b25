package est.driver.gps;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

import est.driver.gps.track.LocationListener;

/**
 * The app's one location hub: runs a LocationTracker and hands every fix it gives (GPS, NMEA and
 * network) to the registered listeners. start() must run on a thread with a Looper.
 */
public class LocationSource implements LocationCallback {
    final Context context;
    final LocationTracker tracker = new LocationTracker();
    final CopyOnWriteArrayList<LocationListener> listeners = new CopyOnWriteArrayList<>();
    boolean running = false;

    public LocationSource(Context context) {
        this.context = context;
    }

    public void start() {
        tracker.start(context, this, this);
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        tracker.stop(context);
        running = false;
    }

    public void addListener(LocationListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onFix(GpsFix fix) {
        for (LocationListener l : listeners) {
            l.onLocation(fix);
        }
    }

    /**
     * Usable for metering: accuracy under 9 and a latitude other than 0.
     */
    public static boolean isValid(GpsFix fix) {
        return fix != null && fix.accuracy < 9 && fix.latitude != 0;
    }
}
