package est.driver.command.offer;

import org.json.JSONObject;

import est.connection.model.JsonModel;
import est.driver.json.JsonRecord;

/**
 * An order offer pushed by the dispatch server ({"order-offer":{...}}): the order, the time by
 * which it must be answered, the penalty for declining and the reward for taking it. "event"
 * tells what happened to the offer: "offer" (new, the default), "timeout", "expired" or "reset".
 */
public class OrderOffer extends JsonModel {

  @Override
  public JsonModel copy() {
    return new OrderOffer();
  }

  @Override
  public String getKey() {
    return "order-offer";
  }

  public String getEvent() {
    String event = getString("event");
    return event != null ? event : "offer";
  }

  /** Server time (ms) by which the offer must be answered. */
  public long getDeadlineTime() {
    return getLong("deadline-time", 0L);
  }

  public double getFineSum() {
    return getDouble("fine-sum", 0.0);
  }

  public int getFineRating() {
    return getInt("fine-rating", 0);
  }

  public int getRewardRating() {
    return getInt("reward-rating", 0);
  }

  /** Non-zero when declining is penalised. */
  public int getFineable() {
    return getInt("fineable", 0);
  }

  public JsonRecord getOrder() {
    Object order = getRaw("order");
    if (order instanceof JsonRecord)
      return (JsonRecord) order;
    if (!(order instanceof JSONObject))
      return null;
    JsonRecord r = new JsonRecord();
    r.setData((JSONObject) order);
    return r;
  }
}
