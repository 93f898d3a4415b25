package est.driver.json;

import est.connection.model.JsonModel;

public class GpsTrace extends JsonModel {

  public JsonModel copy() {
    return new GpsTrace();
  }

  /**
   * Distance and time are returned as read from "dist" and "time", with no fallback value.
   */
  public Integer getDistance() {
    return getInteger("dist");
  }

  public Integer getTime(){
    return getInteger("time");
  }

  public String getKey() {
    return "gps-trace";
  }

}
