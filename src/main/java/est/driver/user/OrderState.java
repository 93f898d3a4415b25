package est.driver.user;

import est.driver.command.OrderInfo;
import est.driver.command.offer.OrderOffer;

public class OrderState {
	
	public long orderId;
	public double distance;
	public int priceCategory;
	public int paymentType;
	public int status;
	public String note;
	
	public OrderInfo notification;
	
	/**
	 * Copies the offer's fields and leaves note unchanged.
	 */
	public void loadFrom(OrderOffer offer) {
		orderId = offer.getDeadlineTime();
		distance = offer.getFineSum();
		priceCategory = offer.getFineRating();
		paymentType = offer.getRewardRating();
		status = offer.getFineable();
		notification = offer.getOrder();
	}
	
	/**
	 * Setting a note drops the notification, so hasNotification becomes false.
	 */
	public void setNote(String value) {
		note = value;
		notification = null;
	}
	
	public boolean hasNotification() {
		return notification != null;
	}
}
