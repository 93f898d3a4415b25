/*
 * View under "nda" giving a long id, with 0 as the fallback argument, and an integer "c" code.
 */
package est.driver.json;

import est.connection.model.JsonModel;

public class NdaInfo extends JsonModel {

  public JsonModel copy() {
    return new NdaInfo();
  }

  public long getId() {
    return getLong("id", 0L);
  }

  public Integer getCode() {
    return getIntValue("c");
  }

  public String getKey() {
    return "nda";
  }

}
