/*
 * Wrapper under "cars" whose getFreeCars turns the "freecars" array into Car objects, handing each
 * element to setData.
 */
package est.driver.json;

import org.json.JSONArray;

import est.connection.model.JsonModel;

public class FreeCars extends  JsonModel{

  @Override
  public JsonModel copy() {
    return new FreeCars();
  }
  
  public Car[] getFreeCars() {
    try {
      JSONArray a = data.getJSONArray("freecars");
      Car[] ar = new Car[a.length()];
      for (int i=0; i < ar.length; ++i) {
        ar[i] = new Car();
        ar[i].setData(a.getJSONObject(i));
      }
      return ar;
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public String getKey() {
    return "cars";
  }

}
