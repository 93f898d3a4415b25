package est.driver.json;

import est.connection.model.JsonModel;

/**
 * A row of the rates list the server sends.
 */
public class RateInfo extends JsonModel {

  @Override
  public JsonModel copy() {
    return new RateInfo();
  }

  @Override
  public String getKey() {
    return "rate-info";
  }
}
