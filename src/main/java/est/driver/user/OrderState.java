/*
 * Holds the offer currently shown to the driver: loadFrom copies the deadline, fine, ratings and
 * order from an offer and takes the order's id as the offer id. setNote drops the order, so
 * hasNotification turns false, while isActive depends on the id alone.
 */
package est.driver.user;

import est.driver.command.offer.OrderOffer;
import est.driver.json.JsonRecord;

public class OrderState {
	
	public long deadline;
	public double penaltySum;
	public int penaltyPoints;
	public int bonusPoints;
	public int penaltyMode;
	public String note;
	private String offerId;
	
	public JsonRecord order;
	
	public void loadFrom(OrderOffer offer) {
		deadline = offer.getDeadlineTime();
		penaltySum = offer.getFineSum();
		penaltyPoints = offer.getFineRating();
		bonusPoints = offer.getRewardRating();
		penaltyMode = offer.getFineable();
		order = offer.getOrder();
		offerId = order != null ? order.getId() : null;
	}
	
	public void setNote(String value) {
		note = value;
		order = null;
	}
	
	public boolean hasNotification() {
		return order != null;
	}

	/** An offer is shown while its id is set; null ends it (answered, expired or reset). */
	public boolean isActive() {
		return offerId != null;
	}

	public void setOfferId(String id) {
		offerId = id;
	}
}
