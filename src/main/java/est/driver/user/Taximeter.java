/*
 * Holds the driver's server session data and derives display text and codes from it. setOrder
 * keeps the first SessionParam and merges later ones into it. It also records the offset between
 * the local clock and the server's dt value, which the time conversions use. getStatusCode reports
 * -100 while the API is missing or disconnected and -101 when there is no order. clearOrder drops
 * both the order and the driver info.
 */
package est.driver.user;

import est.driver.ESTApp;
import est.driver.R;
import est.driver.command.SessionFixParam;
import est.driver.command.SessionParam;
import app.driver.common.SessionManager;
import app.driver.common.ValueUtils;

public class Taximeter {
	
	public long timeOffset = 0;
	public SessionFixParam driverInfo;
	private SessionParam order;
	
	public String getOrderTitle() {
		SessionParam order = getOrder();
		return order == null ? ESTApp.instance.getString(R.string.di_not_defined) : order.getCallsign();
	}
	
	public String getDriverIdText() {
		return driverInfo == null ? ESTApp.instance.getString(R.string.di_not_defined) : Long.toString(driverInfo.getAccount());
	}
	
	/**
	 * Returns empty text when the balance can't be read, for example when it is null.
	 */
	public String getPriceText() {
		SessionParam order = getOrder();
		String text;
		if (order == null) {
			text = ESTApp.instance.getString(R.string.di_not_defined);
		} else {
			text = "";
			try {
				text = Float.toString(order.getBalance().floatValue());
			} catch (Exception ignored) {}
		}
		return text;
	}

	/**
	 * Offset example: local time 10 000 and dt 9 000 give an offset of 1 000, so toSystemTime(9
	 * 000) returns 10 000. A missing dt keeps the previous offset.
	 */
	public void setOrder(SessionParam orderData) {
		if (orderData.getDt() != null) {
			timeOffset = System.currentTimeMillis() - orderData.getDt();
		}
		SessionParam currentOrder = getOrder();
		if (currentOrder == null) {
			order = orderData;
		} else {
			currentOrder.merge(orderData);
		}
	}

	/**
	 * The current local time mapped onto the server's clock, the same as toMeterTime of now.
	 */
	public long getElapsedTime() {
		return System.currentTimeMillis() - timeOffset;
	}
	
	public long toSystemTime(long meterTime) {
		return timeOffset + meterTime;
	}
	
	public long toMeterTime(long systemTime) {
		return systemTime - timeOffset;
	}
	
	public int getStatusCode() {
		int status;
		SessionParam order = getOrder();
		SessionManager svc = ESTApp.instance.api;
		if (svc == null || !svc.isConnected()) {
			status = -100;
		} else {
			status = order == null ? -101
					: ValueUtils.intOrZero(order.getDriverStatus());
		}
		return status;
	}
	
	public long getTariffCode() {
		long code = 0;
		SessionParam order = getOrder();
		if (order != null && order.getAreaId() != null)
			code = ValueUtils.longOrZero(order.getAreaId());
		return code;
	}
	
	public int getZoneCode() {
		int code = 0;
		SessionParam order = getOrder();
		if (order != null && order.getAreaQueue() != null)
			code = ValueUtils.intOrZero(order.getAreaQueue());
		return code;
	}
	
	public int getServiceCode() {
		int code = 0;
		SessionParam order = getOrder();
		if (order != null && order.getOac() != null)
			code = ValueUtils.intOrZero(order.getOac());
		return code;
	}
	
	void clearOrder() {
		driverInfo = null;
		order = null;
	}

	/**
	 * Returns 0 when there is no order or the order has no value.
	 */
	public int getExtraCount() {
		int result = 0;
		SessionParam order = getOrder();
		if (order != null) {
			Integer count = order.getOptParkingFilter();
			if (count != null)
				result = count;
		}
		return result;
	}

	public String getComment() {
		SessionParam order = getOrder();
		return order != null ? order.getOrgLock() : null;
	}

	public String getDriverName() {
		return driverInfo != null ? driverInfo.getDriverFio() : null;
	}

	public SessionParam getOrder() {
		return order;
	}	
}
