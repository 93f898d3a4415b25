/*
 * View under "odel" giving an integer "l-type", with 0 as the fallback argument, and the "s-ids"
 * array read as strings.
 */
package est.driver.json;

import org.json.JSONArray;

import est.connection.model.JsonModel;

public class OdelInfo extends JsonModel {

  public JsonModel copy() {
    return new OdelInfo();
  }

  public int getLimitType() {
    return getInt("l-type", 0);
  }

  public String[] getServiceIds() {
    try {
      JSONArray a = data.getJSONArray("s-ids");
      String[] ar = new String[a.length()];
      for (int i = 0; i < ar.length; ++i) {
        ar[i] = a.getString(i);
      }
      return ar;
    } catch (Exception e) {
      return null;
    }
  }

  public String getKey() {
    return "odel";
  }

}
