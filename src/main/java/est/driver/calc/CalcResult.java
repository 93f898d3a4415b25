package est.driver.calc;

import est.driver.common.MathUtils;
import est.driver.json.OrderTariff;
import est.driver.model.AddService;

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

    /** Sums of the receipt: the added waiting, the distance part, the time part. */
    public double extraIdleSum, distanceSum, timeSum;
    /** Rounding steps of the part sums and of the total. */
    public double partStep = 0.01, totalStep = 0.01;
    /** The driver edited the distance in the fare correction. */
    public boolean distanceCorrected;
    /** Order the check belongs to; add-on services priced in it (null: none). */
    public String orderId;
    public ArrayList<AddService> services;
    /** The check as the check screen last showed it (keep()); reset() goes back to it. */
    private CalcResult shown;

    public ArrayList<SummarySegment> segments = new ArrayList<>();
    public ArrayList<TrackPointRecord> points = new ArrayList<>();
    public long endTime;

    /**
     * Of a trip the server priced, carried over by the taximeter's copy (FTaxometr.copyTripWithDetails):
     * tariff name, distance units, start time, payment type, addresses, cost, waiting time and sum,
     * wait time, comment, discount, bonus. The meter's summary (buildSummary) leaves them unset.
     */
    public String tariffName, startAddress, endAddress, comment;
    public double units, idleSum;
    public long startTime, idleTime, waitTime;
    public int paymentType;
    public float cost, discount, bonus;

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

    /** A trip of this tariff and distance units between these times, at the base sum. */
    public CalcResult(String tariffName, double units, long startTime, long endTime, float base, int paymentType) {
        this.tariffName = tariffName;
        this.units = units;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sum = base;
        this.totalSum = base;
        this.paymentType = paymentType;
    }

    /**
     * Keeps the check as it is shown, for reset().
     */
    public void keep() {
        shown = null;
        shown = copy(this);
    }

    /**
     * Drops the driver's corrections made since the check was shown (keep()): every figure as it was then.
     */
    public void reset() {
        CalcResult kept = shown, was = copy(kept);
        try {
            for (java.lang.reflect.Field f : CalcResult.class.getDeclaredFields())
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) f.set(this, f.get(was));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        shown = kept;
    }

    static CalcResult copy(CalcResult r) {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            new java.io.ObjectOutputStream(bytes).writeObject(r);
            return (CalcResult) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Total of the parts: prepay, waiting, distance and time parts, extra units, add-on services.
     */
    public double calculateTotal() {
        double total = prepay + timeFee + extraIdleSum + distanceSum + timeSum + extraCost;
        if (services != null) {
            for (AddService service : services) total += service.cost;
        }
        return total;
    }

    /**
     * Takes the order tariff's free km and minutes and its prices (with its prepay only when asked).
     */
    public void setTariff(OrderTariff tariff, boolean withPrepay) {
        if (withPrepay) prepay = (float) tariff.getPrepay();
        distanceRatePerKm = tariff.getDistanceRate();
        timeRatePerMin = tariff.getTimeRate();
        distanceCost = (float) tariff.getDistanceCost();
        timeCost = (float) tariff.getTimeCost();
        waitCost = (float) tariff.getWaitCost();
    }

    /**
     * Prices the waiting (minIdle and the added minutes) at waitCost and sums the parts into the total.
     */
    public void prepare() {
        timeFee = (float) MathUtils.round(minIdle * waitCost, partStep);
        extraIdleSum = MathUtils.round(extraIdle * waitCost, partStep);
        totalSum = (float) calculateTotal();
        sum = (float) MathUtils.round(totalSum, totalStep);
    }

    /**
     * Final sum of a trip: with a known ride cost, that cost plus all the waiting; else the base sum.
     */
    public void calculate(double base, OrderTariff tariff, double cost) {
        if (tariff != null) setTariff(tariff, false);
        totalSum = (float) (cost > 0 ? (minIdle + extraIdle) * waitCost + cost : base);
        sum = (float) MathUtils.round(totalSum, totalStep);
    }

    /**
     * The lowest sum of the check; the sum is raised to it.
     */
    public void setTotalLimit(double limit) {
        minSum = (float) limit;
        if (sum < minSum) sum = minSum;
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
