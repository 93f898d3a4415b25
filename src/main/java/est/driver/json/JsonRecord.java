package est.driver.json;

import org.json.JSONArray;
import org.json.JSONObject;

import est.connection.model.JsonModel;
import est.connection.model.SerializableModel;

/**
 * An order as the dispatch server sends it ({"order":{...}}): the current order, an offered
 * order, a row of the order lists.
 */
public class JsonRecord extends SerializableModel {

  /** Set once the pre-order confirmation was shown for this order. */
  public boolean confirmShown;

  @Override
  public JsonModel copy() {
    return new JsonRecord();
  }

  @Override
  public String getKey() {
    return "order";
  }

  public String getId() {
    return getString("s-oid");
  }

  /** The id the order commands carry (= getId()). */
  public String getRecordId() {
    return getId();
  }

  /** 0 a single order, 1 an order with a car shown on the map. */
  public int getType() {
    return getInt("type", 0);
  }

  public Integer getState() {
    return getIntValue("state");
  }

  public Integer getStatus() {
    return getState();
  }

  public Address getFrom() {
    return Address.of(getRaw("from"));
  }

  public String getFromExtra() {
    return getString("from-extra");
  }

  public Address[] getDestinations() {
    JSONArray a = getJsonArray("to");
    if (a == null)
      return null;
    Address[] r = new Address[a.length()];
    for (int i = 0; i < r.length; i++)
      r[i] = Address.of(a.opt(i));
    return r;
  }

  /** Where the route starts (the pickup address). */
  public Address getPointFrom() {
    return getFrom();
  }

  /** Where the route ends (the last destination), null without destinations. */
  public Address getPointTo() {
    Address[] to = getDestinations();
    return to != null && to.length > 0 ? to[to.length - 1] : null;
  }

  /** Route length in metres. */
  public Integer getDistance() {
    return getIntValue("distance");
  }

  public Integer getDistanceToClient() {
    return getIntValue("distance-to-client");
  }

  public Float getSum() {
    return getFloatValue("sum");
  }

  /** The cost the server has calculated so far. */
  public float getCost() {
    return getFloat("cost", 0.0f);
  }

  public double getTotalCost() {
    return getDouble("total-cost", 0.0);
  }

  public boolean isSummaryHidden() {
    return getInt("summary-hidden", 0) != 0;
  }

  public OrderTariff getPrimaryTariff() {
    return tariff("tariff");
  }

  /** The waiting (idle) tariff, null when the order has none. */
  public OrderTariff getSecondaryTariff() {
    return tariff("idle-tariff");
  }

  private OrderTariff tariff(String field) {
    Object t = getRaw(field);
    if (t instanceof JsonModel)
      t = ((JsonModel) t).getData();
    return t instanceof JSONObject ? new OrderTariff((JSONObject) t) : null;
  }

  /** Option bits; 32 = out of town. */
  public boolean hasOption(long option) {
    return (getLong("options", 0L) & option) != 0;
  }

  public boolean isCashless() {
    return getInt("cashless", 0) != 0;
  }

  public boolean isTrade() {
    return getInt("trade", 0) != 0;
  }

  /** 5 = an order from the partner feed. */
  public int getTariffType() {
    return getInt("tariff-type", 0);
  }

  public OrderCar getCar() {
    Object car = getRaw("car");
    if (car instanceof OrderCar)
      return (OrderCar) car;
    if (!(car instanceof JSONObject))
      return null;
    OrderCar c = new OrderCar();
    c.setData((JSONObject) car);
    return c;
  }
}
