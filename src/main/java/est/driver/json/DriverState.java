package est.driver.json;

import est.connection.model.JsonModel;

/**
 * The driver's state on the server ({"driver-state":{...}}): parking (-2 = none, no shift), car,
 * order filter mode, the server clock and the session id.
 */
public class DriverState extends JsonModel {

  @Override
  public JsonModel copy() {
    return new DriverState();
  }

  @Override
  public String getKey() {
    return "driver-state";
  }

  public int getParkingId() {
    return getInt("parking-id", -2);
  }

  public long getCarId() {
    return getLong("car-id", 0L);
  }

  public int getFilterMode() {
    return getInt("filter-mode", 0);
  }

  public int getState() {
    return getInt("state", 0);
  }

  /** Server time in ms. */
  public long getServerTime() {
    return getLong("server-time", 0L);
  }

  /** The id the server gave the driver's session when it opened. */
  public String getSessionId() {
    return getString("session-id");
  }
}
