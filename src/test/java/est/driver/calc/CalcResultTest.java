package est.driver.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import est.driver.json.OrderTariff;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalcResultTest {

    static OrderTariff tariff() throws Exception {
        return new OrderTariff(new JSONObject("{\"prepay\":100,\"distance-rate\":2,\"time-rate\":5,"
                + "\"distance-cost\":20,\"time-cost\":4,\"wait-cost\":3,\"base-rate\":200}"));
    }

    /** Receipt of an order (FTaxometr "Check"): the ride's known cost plus all waiting, never under the tariff's minimum. */
    @Test
    public void orderReceiptTakesRideCostPlusWaitingAndMinimum() throws Exception {
        CalcResult trip = new CalcResult(1200, 5.0f, 5, 0, 250.4f, 0);
        trip.extraIdle = 2;
        OrderTariff t = tariff();
        trip.setTariff(t, true);
        trip.prepare();
        trip.calculate(trip.totalSum, t, 150);
        assertEquals(7 * 3 + 150, trip.totalSum, 0.001);
        trip.setTotalLimit(t.getBaseRate());
        assertEquals(200, trip.sum, 0.001);

        // Without a known cost the meter's sum stays: prepay + waiting 15 + added waiting 6.
        CalcResult meter = new CalcResult(1200, 5.0f, 5, 0, 0, 0);
        meter.extraIdle = 2;
        meter.setTariff(t, true);
        meter.prepare();
        meter.calculate(meter.totalSum, t, 0);
        assertEquals(121, meter.totalSum, 0.001);
    }

    /** Cancelling the fare correction drops the driver's edits: the check as it was shown. */
    @Test
    public void resetDropsCorrections() {
        CalcResult r = new CalcResult(600, 3.4f, 2, 0, 180f, 0);
        r.keep();
        r.distance = 9f;
        r.extraIdle = 4;
        r.sum = r.totalSum = 500f;
        r.corrected = r.distanceCorrected = true;
        r.reset();
        assertEquals(3.4f, r.distance, 0);
        assertEquals(0, r.extraIdle);
        assertEquals(180f, r.sum, 0);
        assertEquals(180f, r.totalSum, 0);
        assertFalse(r.corrected || r.distanceCorrected);
    }
}
