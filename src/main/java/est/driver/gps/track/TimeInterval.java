package est.driver.gps.track;

import est.driver.gps.GpsFix;

/**
 * Time period from {@link #timeBegin} to {@link #timeEnd} (in millis)
 * with its location ({@link #lat} and {@link #lon}) and a {@link #deleted} flag
 * */
public class TimeInterval {

	long timeBegin;
	long timeEnd;

	double lat = 0.0;
	double lon = 0.0;

	boolean deleted;

	TimeInterval() {
	}

	TimeInterval(long t1, long t2) {
		this.timeBegin = t1;
		this.timeEnd = t2;
	}

	TimeInterval(long t1, long t2, GpsFix fix) {
		this.timeBegin = t1;
		this.timeEnd = t2;

		if (fix != null) {
			this.lat = fix.latitude;
			this.lon = fix.longitude;
		}
	}

	/**
	 * Both ends are inclusive.
	 */
	boolean contains(long timeMillis) {
		return (timeMillis >= timeBegin) && (timeMillis <= timeEnd);
	}

	/**
	 * A deleted interval contributes nothing. Example: interval 1000-5000 and query 4000-9000 give
	 * 1000 ms.
	 */
	long overlapMillis(long timeMillisBegin, long timeMillisEnd) {
		if (deleted) return 0;

		// t1 & t2 do not overlap
		if (timeMillisEnd <= this.timeBegin) return 0;
		if (timeMillisBegin >= this.timeEnd) return 0;

		// given period lies inside this interval
		if (contains(timeMillisBegin) && contains(timeMillisEnd)) return timeMillisEnd - timeMillisBegin;

		if (contains(timeMillisBegin)) {
			timeMillisEnd = timeEnd;
			return timeMillisEnd - timeMillisBegin;
		}

		if (contains(timeMillisEnd)) {
			timeMillisBegin = timeBegin;
			return timeMillisEnd - timeMillisBegin;
		}

		// The given period covers this whole interval.
		return this.timeEnd - this.timeBegin;
	}


    /**
     * Only moves the end later, never earlier.
     */
    void extendEnd(long timeMillisEnd) {
        if (timeMillisEnd > this.timeEnd) {
            this.timeEnd = timeMillisEnd;
        }
    }
}
