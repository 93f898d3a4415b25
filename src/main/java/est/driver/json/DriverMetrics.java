/*
 * Model under "dt" built around a given JSON object. It reads two doubles, "mc" and "p", each with
 * 0.0 as the fallback argument, and its onChanged hook does nothing.
 */
package est.driver.json;

import org.json.JSONObject;

import est.connection.model.JsonModel;
import est.connection.model.SerializableModel;

public class DriverMetrics  extends SerializableModel{
  
  @Override
  public JsonModel copy() {
    return new DriverMetrics(null);
  }
  
  /**
   * Package-private constructor that sets the model's data directly from the object passed in.
   */
  DriverMetrics(JSONObject o) {
    setData(o);
  }
  
  public double getFirstValue(){
    return getDouble("mc", 0.0);
  }
  
  public double getSecondValue(){
    return getDouble("p", 0.0);
  }

  @Override
  public String getKey() {
    
    return "dt";
  }

  @Override
  protected void onChanged() {
  }

}
