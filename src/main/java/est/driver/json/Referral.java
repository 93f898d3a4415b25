package est.driver.json;

import est.connection.model.JsonModel;
import est.connection.model.SerializableModel;

/**
 * A person who joined with the driver's referral code, with the date they joined.
 */
public class Referral extends SerializableModel {

  @Override
  public JsonModel copy() {
    return new Referral();
  }

  @Override
  public String getKey() {
    return "referral";
  }

  public String getDate() {
    return getString("date");
  }
}
