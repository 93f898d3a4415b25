package est.driver.json;

import android.os.SystemClock;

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

  /** When the state came, on the device's uptime clock. */
  private final long received = SystemClock.elapsedRealtime();

  /** The server's time now in ms: the pushed "server-time" and what has passed since it came; 0 when none came. */
  public long getServerTime() {
    long pushed = getLong("server-time", 0L);
    return pushed != 0 ? pushed + SystemClock.elapsedRealtime() - received : 0L;
  }

  /** The id the server gave the driver's session when it opened. */
  public String getSessionId() {
    return getString("session-id");
  }
}
