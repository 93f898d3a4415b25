package est.driver.json;

import est.connection.model.JsonModel;

/**
 * A bought shift pass: which pass, and the day (time stamp, ms) it is for.
 */
public class PurchasedShift extends JsonModel {

  @Override
  public JsonModel copy() {
    return new PurchasedShift();
  }

  @Override
  public String getKey() {
    return "purchased-shift";
  }

  public long getShiftId() {
    return getLong("shift-id", 0L);
  }

  public long getDate() {
    return getLong("date", 0L);
  }
}
