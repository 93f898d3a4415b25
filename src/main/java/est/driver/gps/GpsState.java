/*
 * Collects the values parsed from NMEA sentences that share one time value: each setter stores a
 * value and raises its has-flag, setRawTime starts a fresh group whenever a different nonzero time
 * arrives, and isComplete says when latitude, longitude, accuracy, speed and time are all present.
 */
package est.driver.gps;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class GpsState {
	public boolean hasLatitude, hasLongitude, hasAccuracy, hasSpeed, hasTime, emitted;
    public double latitude, longitude;
    public float accuracy, speed;
    public long receivedAt;
	public long rawTime;
	public float heading;
	public float altitude;
	public int satellites;
	public int quality;
	public long timestamp;
    
    public void reset() {
        hasLatitude = hasLongitude = hasAccuracy = hasSpeed = hasTime = emitted = false;
        // Heading, altitude, satellites, quality and timestamp have no has-flag, so they take no
        // part in isComplete and are only cleared here.
        latitude = longitude = accuracy = speed = heading = altitude = 0;
        receivedAt = rawTime = 0;
        satellites = quality = 0;
        timestamp = 0;
    }

    public boolean isComplete() {
        return (hasLatitude & hasLongitude & hasAccuracy & hasSpeed & hasTime);
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        this.hasLongitude = true;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        this.hasLatitude = true;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
        this.hasAccuracy = true;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        this.hasSpeed = true;
    }

    public void setRawTime(long rawTime) {
        // we need to reset all parsed data from selected sentences
        // if we receive next time value. this guarantees that
        // we will consider only latest sequence of messages in case
        // if some messages were lost
        if (rawTime != 0 && (!hasTime || this.rawTime != rawTime)) {
            reset();
            this.rawTime = rawTime;
            receivedAt = System.currentTimeMillis();
            hasTime = true;
        }
    }

    public void setDateTime (long rawTime, long rawDate) {
    	int timeIn = (int) rawTime;
    	// Time is read as hhmmss digits, so 123519 gives hour 12, minute 35 and second 19; the
    	// date below is read the same way as ddmmyy, with the two-digit year counted from 2000.
    	int hour = timeIn / 10000;
    	int minute = ((int) (rawTime % 10000)) / 100;
    	int second = ((int) rawTime) % 100;

    	int dateIn = (int) rawDate;
    	int day = dateIn / 10000;
    	int month = ((int) (rawDate % 10000)) / 100;
    	int year = ((int) rawDate) % 100;

    	GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT00"));
    	// GregorianCalendar months are zero-based, hence month - 1, and milliseconds are cleared
    	// so the timestamp is in whole seconds.
    	gc.set(year + 2000, month - 1, day, hour, minute, second);
    	gc.set(GregorianCalendar.MILLISECOND, 0);

		timestamp = gc.getTimeInMillis();
    	
    }
}
