package est.driver.json;

import est.connection.model.JsonModel;
import est.connection.model.SerializableModel;

/**
 * A message about the driver's referral code not read yet; its id is sent back once read.
 */
public class ReferralMessage extends SerializableModel {

  @Override
  public JsonModel copy() {
    return new ReferralMessage();
  }

  @Override
  public String getKey() {
    return "referral-message";
  }

  public long getId() {
    return getLong("id", 0L);
  }
}
