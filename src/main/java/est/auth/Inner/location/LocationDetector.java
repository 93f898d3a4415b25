/*
 * Gives one blocking answer about the device's position. The cached fixes of the enabled providers
 * are tried first. Only when none is fresh enough does it register one listener on GPS and the
 * network and wait on a one-shot latch, which the first live fix releases.
 */
package est.auth.Inner.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Finds where the device is, for choosing the city. Blocks the calling (background) thread:
 * takes a last known fix no older than maxAgeMs at once, else waits up to timeoutMs for a fresh
 * fix from GPS or the network. Without permission or providers the result has no location.
 */
public class LocationDetector {
    private final Context context;

    public LocationDetector(Context context) {
        this.context = context;
    }

    public LocationResult detect(int timeoutMs, int maxAgeMs) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return new LocationResult(null, null);
        }
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                // Providers are tried in getProviders' order, and the first fix no older than
                // maxAgeMs wins. For example, with maxAgeMs 60000 a fix taken 30 s ago is used,
                // while one taken 90 s ago is skipped.
                if (last != null && System.currentTimeMillis() - last.getTime() <= maxAgeMs) {
                    return new LocationResult(last.getLatitude(), last.getLongitude());
                }
            }
            // The one-element array and the latch let the anonymous listener hand its fix back,
            // since it can only capture final locals. Because the count is 1, the first fix ends
            // the wait.
            final Location[] found = new Location[1];
            final CountDownLatch latch = new CountDownLatch(1);
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    found[0] = location;
                    latch.countDown();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            boolean listening = false;
            try {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (manager.isProviderEnabled(provider)) {
                        // Updates arrive on the main looper, so detect has to run on another
                        // thread. On the main thread, await would hold the looper and the wait
                        // would only end at timeoutMs.
                        manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
                        listening = true;
                    }
                }
                if (listening) {
                    latch.await(timeoutMs, TimeUnit.MILLISECONDS);
                }
            } finally {
                // Runs in finally, so the listener is removed after a fix, a timeout, an interrupt
                // or a SecurityException raised while registering.
                manager.removeUpdates(listener);
            }
            if (found[0] != null) {
                return new LocationResult(found[0].getLatitude(), found[0].getLongitude());
            }
        } catch (SecurityException | InterruptedException e) {
            System.out.println("LocationDetector " + e);
        }
        return new LocationResult(null, null);
    }
}
