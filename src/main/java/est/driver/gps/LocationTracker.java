/*
 * Feeds three Android location sources into two callbacks. Raw NMEA sentences go through
 * NmeaParser, and its fixes reach the GPS callback once one is accepted; from then on system GPS
 * fixes are ignored, while before that they reach the same callback. Network fixes go only to the
 * separate network callback. start stores both callbacks and registers the listeners, and stop
 * removes the same three listeners.
 */
package est.driver.gps;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import app.driver.common.AppState;

/**
 * The main class for handling communication with external gps source
 * It processes NMEA0183 sentences and fires results to the listeners.
 */
public class LocationTracker {
    NmeaParser nmeaParser = new NmeaParser();
    LocationCallback listener = null;
    LocationCallback networkListener = null;
    /**
     * Set by the first accepted NMEA fix and cleared only in start; while it is true, system GPS
     * fixes are skipped and every NMEA fix is forwarded.
     */
    boolean fixReceived = false;


    public final LocationListener gpsListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
        	if (!fixReceived) { // do not process system location if we've got NMEA
	        	// Location accuracy is in metres; a system fix better than 30 has its accuracy
	        	// divided by 5, so 20 becomes 4, and AppState.counter counts each such fix.
	        	if (location.getAccuracy() < 30) {
	        		location.setAccuracy(location.getAccuracy() / 5);
	        		AppState.counter++;
	        	}
	            dispatch(new GpsFix(location, System.currentTimeMillis()));
        	}
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    /**
     * process location from "network"
     */
    public final LocationListener networkLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.i("anddr", "GPS onLocationChanged NETWORK lat="+location.getLatitude()+" lon="+location.getLongitude()+" acc="+location.getAccuracy());
            if (networkListener != null) {
                // Network fixes bypass dispatch and the fixReceived gate, and are stamped with the
                // wall clock at receipt.
                networkListener.onFix(new GpsFix(location, System.currentTimeMillis()));
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
        @Override
        public void onNmeaReceived(long timestamp, String nmea) {
            // Each sentence updates the parser's shared state; a fix reaches the callback set in
            // requestUpdates only when a time group becomes complete, and only once per group.
            nmeaParser.parseSentence(nmea);
        }
    };

    public void start(Context context, LocationCallback gpsCallback, LocationCallback networkCallback) {
        this.listener = gpsCallback;
        this.networkListener = networkCallback;
        // Clearing the flag lets system GPS fixes through again until NMEA yields an accepted fix.
        fixReceived = false;
        requestUpdates(context);
    }

    void requestUpdates(Context context) {
        nmeaParser.setListener(new LocationCallback() { // in order to handle NMEA locations automatically with our listener
            @Override
            public void onFix(GpsFix fix) {
                // Until the first NMEA fix is accepted, one whose accuracy is exactly 50 is
                // dropped; after that every NMEA fix, 50 included, is forwarded.
                if (fixReceived || fix.accuracy != 50) {
                    fixReceived = true;
                    LocationTracker.this.dispatch(fix);
                }
            }
        });

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {

            // register for GPS position notifications
            try {
                // GPS updates come at most once per 1000 ms with no minimum distance; network
                // updates use 0 and 0, so they arrive as often as the provider sends them. Each
                // registration has its own try block so one failing does not stop the rest.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
            } catch (Exception e) {
                com.flurry.android.e.a(context, e);
            }
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
            } catch (Exception e) {
                com.flurry.android.e.a(context, e);
            }
            try {
                Location nl = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (nl != null) {
                    // The last known network position is handed over at once, stamped with its own
                    // recorded time instead of the current clock.
                    networkListener.onFix(new GpsFix(nl, nl.getTime()));
                }
            } catch (Exception e) {
                com.flurry.android.e.a(context, e);
            }
            try {
                locationManager.addNmeaListener(nmeaListener);
            } catch (Exception e) {
                com.flurry.android.e.a(context, e);
            }
        }
    }

    /**
     * Stop tracking
     */
    public void stop(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                // Removes the three listeners added in requestUpdates, each in its own try so one
                // failure does not leave the others registered.
                locationManager.removeUpdates(gpsListener);
            } catch (Exception e) {
                com.flurry.android.e.a(context, e);
            }
            try {
                locationManager.removeUpdates(networkLocationListener);
            } catch (Exception e) {
                com.flurry.android.e.a(context, e);
            }
            try {
                locationManager.removeNmeaListener(nmeaListener);
            } catch (Exception e) {
                com.flurry.android.e.a(context, e);
            }
        }
    }

    private void dispatch(GpsFix fix) {
        // Fixes that arrive with no GPS callback set are dropped.
        if (listener != null) {
            listener.onFix(fix);
        }
    }
}
