/*
 * View under "gps-trace" giving two integer fields, "dist" as the distance and "time", with no
 * further processing.
 */
package est.driver.json;

import est.connection.model.JsonModel;

public class GpsTrace extends JsonModel {

  public JsonModel copy() {
    return new GpsTrace();
  }

  public Integer getDistance() {
    return getIntValue("dist");
  }

  public Integer getTime(){
    return getIntValue("time");
  }

  public String getKey() {
    return "gps-trace";
  }

}
