package est.driver.calc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The taximeter's check summary of one trip (TripRecorder.buildSummary), handed to the check
 * result and correction screens.
 */
public class CalcResult implements Serializable {
    public long duration;
    /** Kilometres, truncated to 0.1. */
    public float distance;
    public int minIdle;
    public int pauseMinutes;
    public float sum;
    public float totalSum;
    public int extraUnits;
    /** Correction: waiting minutes the driver added to minIdle, the lowest sum he may enter, whether he changed anything. */
    public int extraIdle;
    public float minSum;
    public boolean corrected;

    public float timeFee, prepay, waitCost, distanceCost, timeCost, extraCost;
    public double distanceRatePerKm, timeRatePerMin;

    public ArrayList<SummarySegment> segments = new ArrayList<>();
    public ArrayList<TrackPointRecord> points = new ArrayList<>();
    public long endTime;

    public CalcResult(long durationSec, float distanceKm, int idleMinutes, int pauseMinutes, float price, int extraUnits) {
        this.duration = durationSec;
        this.distance = distanceKm;
        this.minIdle = idleMinutes;
        this.pauseMinutes = pauseMinutes;
        this.sum = price;
        this.totalSum = price;
        this.extraUnits = extraUnits;
        this.minSum = (float) Math.floor(price);
    }

    /**
     * Waiting minutes that can still be added: no more than the trip's minutes not already waited.
     */
    public int maxExtraIdle() {
        return Math.max(0, (int) (duration / 60) - minIdle);
    }

    /**
     * Closes the segments: each one ends where the next later one starts.
     */
    public void finish() {
        for (int i = 0; i + 1 < segments.size(); i++) {
            SummarySegment s = segments.get(i), next = segments.get(i + 1);
            if (next.startTime > s.endTime) s.endTime = next.startTime;
        }
    }
}
