/*
 * Read-only view over a JSON object under the key "adc", giving a long id (0 as fallback argument)
 * and the integer fields "c" and "q".
 */
package est.driver.json;

import est.connection.model.JsonModel;

public class AdcInfo extends JsonModel {

  public JsonModel copy() {
    return new AdcInfo();
  }

  public long getId() {
    return getLong("id", 0L);
  }

  public Integer getCode() {
    return getIntValue("c");
  }

  public Integer getQuantity() {
    return getIntValue("q");
  }

  public String getKey() {
    return "adc";
  }

}
