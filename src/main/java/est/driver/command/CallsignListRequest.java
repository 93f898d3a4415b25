package est.driver.command;

import est.connection.model.JsonModel;

/**
 * Asks an organisation's server for the list of calls to the driver's callsign; sent as the
 * first message of the connection.
 */
public class CallsignListRequest extends JsonModel {

  public CallsignListRequest(String imei, String deviceId, long orgId) {
    putValue("imei", imei);
    putValue("device-id", deviceId);
    putValue("org-id", orgId);
  }

  @Override
  public JsonModel copy() {
    CallsignListRequest r = new CallsignListRequest(null, null, 0L);
    r.setData(getData());
    return r;
  }

  @Override
  public String getKey() {
    return "callsign-list";
  }
}
