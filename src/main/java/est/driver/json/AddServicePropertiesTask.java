/*
 * Model under "add-service-properties" whose onChanged hook walks the array of the same name and
 * passes each element object to Acronyms.add.
 */
package est.driver.json;

import android.util.Log;

import org.json.JSONArray;

import est.connection.model.JsonModel;
import est.connection.model.SerializableModel;
import est.driver.utils.Acronyms;

public class AddServicePropertiesTask extends SerializableModel{

  @Override
  public JsonModel copy() {
    return new AddServicePropertiesTask();
  }
  
  @Override
  protected synchronized void onChanged() {
    try {
      JSONArray a = getJsonArray("add-service-properties");
      for (int i = 0; i < a.length(); i++) {
        Acronyms.add(a.getJSONObject(i));
      }
    } catch (Exception e) {
      Log.e("test", "", e);
    }
  }
  
  @Override
  public String getKey() {
    return "add-service-properties";
  }

}
