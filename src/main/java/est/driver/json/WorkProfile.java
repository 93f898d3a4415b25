package est.driver.json;

import est.connection.model.JsonModel;

/**
 * The driver's working profile as the dispatch server pushes it ({"profile":{...}}): work mode
 * (4 = own "bomb" tariff), state (-2 no shift, 1 free, 2 busy, 4 / -100 blocked), tariff and area,
 * full name and call sign, forbid state (2 dinner, 3 repair) and whether pre-orders are on.
 */
public class WorkProfile extends JsonModel {

  @Override
  public JsonModel copy() {
    return new WorkProfile();
  }

  @Override
  public String getKey() {
    return "profile";
  }

  public int getMode() {
    return getInt("mode", 0);
  }

  public int getState() {
    return getInt("state", 0);
  }

  public int getTariffId() {
    return getInt("tariff-id", 0);
  }

  public long getAreaId() {
    return getLong("area-id", 0L);
  }

  public String getFullName() {
    return getString("full-name");
  }

  public String getCallsign() {
    return getString("callsign");
  }

  public int getForbidState() {
    return getInt("forbid-state", 0);
  }

  public int getPreOrders() {
    return getInt("pre-orders", 0);
  }
}
