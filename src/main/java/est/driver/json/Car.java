/*
 * View over one car object under the key "Car", reading the id, name, color and regnum fields.
 * FreeCars builds these by passing each array element to setData.
 */
package est.driver.json;

import est.connection.model.JsonModel;

public class Car extends JsonModel {

  @Override
  public String getKey() {
    
    return "Car";
  }

  @Override
  public JsonModel copy() {
    return null;
  }
  
  
  public long getId() {
    return getLongValue("id");
  }
  
  public String getName() {
    return getString("name");
  }
  
  public String getColor() {
    return getString("color");
  }
  
  public String getRegnum() {
    return getString("regnum");
  }
  

}
