/*
 * Holds the taximeter's current tariff: rates, base costs for distance, time and waiting, and
 * surcharges, filled by one of three apply methods or cleared by reset. applyOrderTariff sets
 * orderActive, and while it is set applyDrvTariff returns without changes, so an order's tariff
 * stays in place until reset clears the flag; applyBombTariff does not check the flag. The apply
 * methods and reset are synchronized on the instance, and the Total getters add each surcharge to
 * its base cost.
 */
package est.driver.gps.track;

import android.content.Context;
import android.util.Log;

import est.driver.ESTApp;
import est.driver.json.DrvTariff;
import est.driver.json.OrderTariff;
import est.driver.user.TariffManager;

/**
 * Taximeter tariff parameters
 *
 * */
public class Tariff {

	/**
	 * Set only by applyOrderTariff and cleared only by reset; while true, applyDrvTariff leaves
	 * every field as it is.
	 */
	public boolean orderActive = false;
	public int minWaitSeconds = 20;

	public float
		prepay = 0.0f,

		distanceRate = 0.0f,
		timeRate = 0.0f;

	private float
		baseDistanceCost = 0.0f,
		baseTimeCost  = 0.0f,
		baseWaitCost  = 0.0f;

	/**
	 * Only applyDrvTariff takes this from the tariff; the other apply methods and reset put back
	 * -1.0.
	 */
	public float commission = -1.0f;
	public boolean priced = true;
	/** Own tariff: free km "or" free minutes (false: "and") */
	public boolean useOr = true;
	public String tariffName = "";
	public final long timeoutMs = 2 * 60 * 1000;

	/**
	 * Surcharges added to the base costs
	 */
	public
		float
		extraStart	= 0.0f,
		extraKm		= 0.0f,
		extraMin	= 0.0f, 
		extraWait	= 0.0f;

	/**
	 * Precision used for money values
	 * */
	public int precision = 4;

	public synchronized void applyDrvTariff(DrvTariff tariff) {
		Log.e("test", "SET TARIF DrvRefTarif prepay=" + tariff.getPrepay());
		if (orderActive) return;

		prepay = tariff.getPrepay();
		minWaitSeconds = tariff.getMinWaitSeconds();

		// Incoming rates are stored multiplied, distance by 1000 and time by 60, so a time rate of
		// 0.5 becomes 30.
		distanceRate = tariff.getDistanceRate() * 1000;
		timeRate = tariff.getTimeRate() * 60;
		baseDistanceCost = tariff.getDistanceCost();
		// Waiting reuses the time cost here; only applyOrderTariff reads a separate wait cost.
		baseTimeCost = baseWaitCost = tariff.getTimeCost();
		commission = tariff.getCommission();

		// Priced only when both base costs are nonzero: a distance cost of 0.5 with a time cost of
		// 0.0 gives false.
		priced = (baseDistanceCost != 0.0f) && (baseTimeCost != 0.0f);
		tariffName = tariff.getName();

		extraStart = 0.0f;
		extraKm = 0.0f;
		extraMin = 0.0f;
		extraWait = 0.0f;
	}

	public synchronized void applyOrderTariff(OrderTariff tariff, OrderTariff.OrderSurcharges surcharges) {
		Log.e("test", "SET TARIF OrderTarif20 prepay=" + tariff.getPrepay());
		orderActive = true;
		
		prepay = (float)tariff.getPrepay();
		minWaitSeconds = 20;
		
		distanceRate = (float)tariff.getDistanceRate() * 1000;
		timeRate = (float)tariff.getTimeRate() * 60;
		baseDistanceCost = (float)tariff.getDistanceCost();
		baseTimeCost = (float)tariff.getTimeCost();
		baseWaitCost = (float)tariff.getWaitCost();

		commission = -1.0f;
		priced = (baseDistanceCost != 0.0f) && (baseTimeCost != 0.0f);
		tariffName = tariff.getName();

		extraStart = surcharges.startExtra;
		extraKm = surcharges.kmExtra;
		extraMin = surcharges.minExtra;
		extraWait = surcharges.waitExtra;
		
		// Takes the order's precision only when the settings hold gpsInfo with usePrecision on;
		// otherwise it falls back to 4.
		precision = ESTApp.instance.data.settings.gpsInfo != null && ESTApp.instance.data.settings.gpsInfo.usePrecision
				? tariff.getPrecision() : 4;
	}

	public synchronized void reset() {
		Log.e("test","SET TARIF clear");

		prepay = 0.0f;

		distanceRate = 0.0f;
		timeRate = 0.0f;
		baseDistanceCost = 0.0f;
		baseTimeCost = 0.0f;
		baseWaitCost = 0.0f;
		minWaitSeconds = 20;

		commission = -1.0f;
		priced = true;
		tariffName = "";

		extraStart = 0.0f;
		extraKm = 0.0f;
		extraMin = 0.0f;
		extraWait = 0.0f;

		precision = 4;
		orderActive = false;
	}

	/**
	 * Unlike the other paths, this one sets useOr, and it leaves precision and orderActive
	 * untouched.
	 */
	public synchronized void applyBombTariff(TariffManager.Tariff tariff, Context context) {
		Log.e("test", "SET TARIF BombTarifs prepay=" + tariff.prepay);

		prepay = tariff.prepay;

		distanceRate = tariff.prepayDistance * 1000;
		timeRate = tariff.prepayTime * 60;
		baseDistanceCost = tariff.baseTaxDistance;
		baseTimeCost = baseWaitCost = tariff.baseTaxTime;

		priced = (baseDistanceCost != 0.0f) && (baseTimeCost != 0.0f);
		minWaitSeconds = 20;
		commission = -1.0f;

		extraStart = 0.0f;
		extraKm = 0.0f;
		extraMin = 0.0f;
		extraWait = 0.0f;

		tariffName = tariff.getDisplayName(context);
		useOr = tariff.orderStateOn;
	}

	public float getPrepayWithExtra() {
		return prepay + extraStart;
	}

	public float getPrepay() {
		return prepay;
	}

	public float getDistanceCostTotal() {
		return baseDistanceCost + extraKm;
	}

	public float getDistanceCost() {
		return baseDistanceCost;
	}

	public float getTimeCostTotal() {
		return baseTimeCost + extraMin;
	}

	public float getTimeCost() {
		return baseTimeCost;
	}

	public float getWaitCostTotal() {
		return baseWaitCost + extraWait;
	}

	public float getWaitCost() {
		return baseWaitCost;
	}
}
