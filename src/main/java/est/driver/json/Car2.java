package est.driver.json;

import est.connection.model.JsonModel;
import est.connection.model.SerializableModel;

/**
 * A row of the driver's car list and of the parking list: id, name, status (1 = ready), and for
 * parkings the parent id, the number of drivers waiting and the type (2 = an area whose orders are listed).
 */
public class Car2 extends SerializableModel {

  @Override
  public JsonModel copy() {
    return new Car2();
  }

  @Override
  public String getKey() {
    return "car2";
  }

  public long getId() {
    return getLong("id", 0L);
  }

  public String getName() {
    return getString("name");
  }

  public int getStatus() {
    return getInt("status", 0);
  }

  public int getState() {
    return getInt("state", 0);
  }

  public long getParentId() {
    return getLong("parent-id", 0L);
  }

  public int getType() {
    return getInt("type", 0);
  }
}
