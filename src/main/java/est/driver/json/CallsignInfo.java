/*
 * Read-only view under "callsign-info", giving the callsign name string and a long driver id read
 * with 0 as the fallback argument.
 */
package est.driver.json;

import est.connection.model.JsonModel;

public class CallsignInfo extends JsonModel {

  public JsonModel copy() {
    return new CallsignInfo();
  }

  public String getCallsignName() {
    return getString("callsign-name");
  }

  public long getDriverId() {
    return getLong("driver-id", 0L);
  }

  @Override
  public String getKey() {
    return "callsign-info";
  }

}
