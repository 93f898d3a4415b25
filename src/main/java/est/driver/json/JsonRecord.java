package est.driver.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import est.connection.model.JsonModel;
import est.connection.model.SerializableModel;
import est.driver.model.AddService;
import est.driver.user.UserSession;

/**
 * An order as the dispatch server sends it ({"order":{...}}): the current order, an offered
 * order, a row of the order lists.
 */
public class JsonRecord extends SerializableModel {

  /** Set once the pre-order confirmation was shown for this order. */
  public boolean confirmShown;

  /** Set once the server has priced the trip: its details ("trip-details"), those of the waiting
   * ("idle-trip-details") and the waiting cost ("idle-cost", with "total-cost"). */
  public boolean calculated;
  public transient JSONObject details;
  public transient JSONObject idleDetails;
  public transient JSONObject idleCost;

  @Override
  protected synchronized void onChanged() {
    details = data.optJSONObject("trip-details");
    idleDetails = data.optJSONObject("idle-trip-details");
    idleCost = data.optJSONObject("idle-cost");
    calculated = data.optInt("calculated", 0) != 0;
  }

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

  public float getTotalCost() {
    return getFloat("total-cost", 0.0f);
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

  /** 1 = a pre-order (for the time "start-time"). */
  public Integer getPreOrderFlag() {
    return getIntValue("pre-order");
  }

  /** When the pre-order starts, on this device's clock (the server sends its own time). */
  public long getStartTime(UserSession session) {
    return session.toLocalTime(getLong("start-time", 0L));
  }

  public long getRemainingMs(UserSession session) {
    return getStartTime(session) - System.currentTimeMillis();
  }

  /** The client's rating, 0..3. */
  public Integer getStars() {
    return getIntValue("stars");
  }

  /** The tariff class (its icon): 1 taxi, 2 cargo, 4 tow, 8 economy, 9 VIP, ... */
  public Integer getTariff() {
    return getIntValue("tariff-class");
  }

  /** The extra units of the order the meter adds (its tariff code). */
  public int getExtraUnits() {
    return getInt("extra-units", 0);
  }

  /** The add-on services of the order with their surcharges. */
  public ArrayList<AddService> getAddServices() {
    ArrayList<AddService> r = new ArrayList<AddService>();
    JSONArray a = getJsonArray("add-services");
    for (int i = 0; a != null && i < a.length(); i++) {
      JSONObject o = a.optJSONObject(i);
      if (o == null)
        continue;
      AddService s = new AddService();
      s.acronym = o.optString("acronym");
      s.number = o.optInt("nmbr");
      s.selected = 1;
      s.perKm = o.optDouble("per-km", 0);
      s.perMin = o.optDouble("per-min", 0);
      s.perWait = o.optDouble("per-wait", 0);
      s.cost = o.optDouble("cost", 0);
      r.add(s);
    }
    return r;
  }

  /** What the add-on services add to the tariff: their fixed costs and their per km / minute / waiting surcharges. */
  public OrderTariff.OrderSurcharges getOptions() {
    OrderTariff.OrderSurcharges r = new OrderTariff.OrderSurcharges();
    for (AddService s : getAddServices()) {
      r.startExtra += s.cost;
      r.kmExtra += s.perKm;
      r.minExtra += s.perMin;
      r.waitExtra += s.perWait;
    }
    return r;
  }

  /** The price is fixed by the order (the driver enters no sum). */
  public boolean isSumFixed() {
    return getInt("sum-fixed", 0) != 0;
  }

  /** A contract order: paid by the contract, not metered. */
  public boolean isContra() {
    return getInt("contra", 0) != 0;
  }

  /** 1 = paid by the meter's check. */
  public int getPaymentMode() {
    return getInt("payment-mode", 0);
  }

  /** The coefficient of the order's price (surge). */
  public float getMultiplier() {
    return getFloat("multiplier", 1.0f);
  }

  /** The speed correction of the order's meter. */
  public float getRate() {
    return getFloat("rate", 0.0f);
  }
}
