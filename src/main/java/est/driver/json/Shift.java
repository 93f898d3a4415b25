package est.driver.json;

import est.connection.model.JsonModel;
import est.connection.model.SerializableModel;

/**
 * A shift pass the driver can buy: name, start ("HH:mm" and as a time stamp), length in hours,
 * cost, and whether buying is allowed (non-zero).
 */
public class Shift extends SerializableModel {

  @Override
  public JsonModel copy() {
    return new Shift();
  }

  @Override
  public String getKey() {
    return "shift";
  }

  public long getId() {
    return getLong("id", 0L);
  }

  public String getName() {
    return getString("name");
  }

  public String getStartTime() {
    return getString("start-time");
  }

  public long getStartTimestamp() {
    return getLong("start-timestamp", 0L);
  }

  public int getDurationHours() {
    return getInt("duration-hours", 0);
  }

  public Float getCost() {
    return getFloatValue("cost");
  }

  public Integer getPurchaseAllowed() {
    return getIntValue("purchase-allowed");
  }
}
