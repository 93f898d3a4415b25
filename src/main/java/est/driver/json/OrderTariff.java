package est.driver.json;

import org.json.JSONObject;

import est.connection.model.JsonModel;
import est.connection.model.SerializableModel;

/**
 * The tariff of an order: minimum price (prepay) with the distance (km) and time (min) it
 * includes, price per km, per minute and per minute of waiting, money precision; type 1 = priced
 * by distance and time, 2 = fixed price ("price"), 4 = the driver's own tariff; "base-rate" is the
 * lowest total of a check.
 */
public class OrderTariff extends SerializableModel {

  /** Extra costs the order adds on top of the tariff. */
  public static class OrderSurcharges {
    public float startExtra;
    public float kmExtra;
    public float minExtra;
    public float waitExtra;
  }

  public OrderTariff() {
  }

  public OrderTariff(JSONObject o) {
    setData(o);
  }

  @Override
  public JsonModel copy() {
    return new OrderTariff(null);
  }

  @Override
  public String getKey() {
    return "order-tariff";
  }

  public int getType() {
    return getInt("type", 0);
  }

  public String getName() {
    return getString("name");
  }

  public double getPrepay() {
    return getDouble("prepay", 0.0);
  }

  public double getDistanceRate() {
    return getDouble("distance-rate", 0.0);
  }

  public double getTimeRate() {
    return getDouble("time-rate", 0.0);
  }

  public double getDistanceCost() {
    return getDouble("distance-cost", 0.0);
  }

  public double getTimeCost() {
    return getDouble("time-cost", 0.0);
  }

  public double getWaitCost() {
    return getDouble("wait-cost", 0.0);
  }

  public double getBaseRate() {
    return getDouble("base-rate", 0.0);
  }

  public int getPrecision() {
    return getInt("precision", 4);
  }

  /** The fixed price of a type 2 tariff. */
  public double getPrice() {
    return getDouble("price", 0.0);
  }
}
