/*
 * Wrapper under "driver-info" whose getDriverInfo converts the whole data object into a new
 * DriverProfile with Gson on every call.
 */
package est.driver.json;

import com.google.gson.Gson;

import est.connection.model.JsonModel;

public class DriverInfo2 extends JsonModel {
  
  @Override
  public JsonModel copy() {
    return new DriverInfo2();
  }
  
  public DriverProfile getDriverInfo() {
    Gson gson = new Gson();
    return gson.fromJson(getData().toString(), DriverProfile.class);
  }
  
  @Override
  public String getKey() {
    
    return "driver-info";
  }

}
