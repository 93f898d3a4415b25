package est.driver.json;

import org.json.JSONObject;

import est.connection.model.JsonModel;
import est.connection.model.SerializableModel;

/**
 * One address of an order: street line ("name"), house/details, and its position.
 */
public class Address extends SerializableModel {

  @Override
  public JsonModel copy() {
    return new Address();
  }

  @Override
  public String getKey() {
    return "address";
  }

  /** Wraps a nested value: a plain JSON object, or a model the registry already made. */
  static Address of(Object value) {
    if (value instanceof Address)
      return (Address) value;
    if (value instanceof JsonModel)
      value = ((JsonModel) value).getData();
    if (!(value instanceof JSONObject))
      return null;
    Address a = new Address();
    a.setData((JSONObject) value);
    return a;
  }

  public String getName() {
    return getString("name");
  }

  public String getDetails() {
    return getString("details");
  }

  public Double getLatitude() {
    return getDoubleValue("lat");
  }

  public Double getLongitude() {
    return getDoubleValue("lon");
  }
}
