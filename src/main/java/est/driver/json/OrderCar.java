package est.driver.json;

import est.connection.model.JsonModel;
import est.connection.model.SerializableModel;

/**
 * The car that serves an order, with its last position (shown on the map, message 18); pushed
 * as {"order-car":{...}} and kept in the order under "car".
 */
public class OrderCar extends SerializableModel {

  @Override
  public JsonModel copy() {
    return new OrderCar();
  }

  @Override
  public String getKey() {
    return "order-car";
  }

  public Double getLatitude() {
    return getDoubleValue("lat");
  }

  public Double getLongitude() {
    return getDoubleValue("lon");
  }
}
