/*
 * Keeps three GPS fixes: the last accepted fix, the one before it, and the latest raw fix. The
 * constructor restores them from the "CurrentLoc" preferences, with latestFix read from the same
 * keys as currentFix. updateFix filters and persists accepted fixes, while updateLatestFix only
 * rejects zero latitude; getBestFix chooses between the two.
 */
package est.driver.user;

import android.content.Context;
import android.content.SharedPreferences;

import est.driver.gps.GpsFix;

public class LocationTracker {

	public GpsFix currentFix = new GpsFix();
	public GpsFix previousFix = new GpsFix();
	public GpsFix latestFix = new GpsFix();

	LocationTracker(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CurrentLoc", Context.MODE_PRIVATE);
		currentFix.latitude = prefs.getFloat("lat", 0);
		currentFix.longitude = prefs.getFloat("lon", 0);
		currentFix.time = prefs.getLong("time", 0);
		previousFix.latitude = prefs.getFloat("plat", 0);
		previousFix.longitude = prefs.getFloat("plon", 0);
		previousFix.time = prefs.getLong("ptime", 0);
		latestFix.latitude = prefs.getFloat("lat", 0);
		latestFix.longitude = prefs.getFloat("lon", 0);
		latestFix.time = prefs.getLong("time", 0);
	}

	/**
	 * Rejects a zero latitude, accuracy above 30, and fixes less than 500 ms after the current one
	 * when that one has a time. An accepted fix shifts current into previous, and both are saved
	 * when a context is given.
	 */
	public void updateFix(Context context, GpsFix fix) {
		if (fix.latitude == 0d) {
			return;
		}
		if (fix.accuracy > 30) {
			return;
		}
		if (currentFix.time > 0) {
			if (fix.time - currentFix.time < 500) {
				return;
			}
		}
		previousFix.copyFrom(currentFix);
		currentFix.copyFrom(fix);
		if (context != null) {
			SharedPreferences.Editor prefs = context.getSharedPreferences("CurrentLoc", Context.MODE_PRIVATE).edit();
			prefs.putFloat("lat", (float) currentFix.latitude);
			prefs.putFloat("lon", (float) currentFix.longitude);
			prefs.putLong("time", (long) currentFix.time);
			prefs.putFloat("plat", (float) previousFix.latitude);
			prefs.putFloat("plon", (float) previousFix.longitude);
			prefs.putLong("ptime", (long) previousFix.time);
			prefs.commit();
		}
	}

	public void updateLatestFix(GpsFix fix) {
		if (fix.latitude != 0 )
			latestFix.copyFrom(fix);
	}

	/**
	 * Uses currentFix while it is under 60 s old or newer than latestFix. For example, a current
	 * fix 90 s old and older than latestFix returns latestFix.
	 */
	public GpsFix getBestFix() {
		
		long delta = System.currentTimeMillis() - currentFix.time;
		return (delta < 60000 || currentFix.time > latestFix.time) ? currentFix : latestFix;
	}

}
