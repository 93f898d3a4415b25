/*
 * Model under "add-services". Each time onChanged fires, it turns the array of the same name into
 * AddService objects, each holding an acronym and the "nmbr" number, and keeps them in a list.
 * getServices hands out a copy of that list, and getSelected returns the acronyms as a set.
 */
package est.driver.json;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import est.connection.model.JsonModel;
import est.connection.model.SerializableModel;
import est.driver.model.AddService;

public class AddServicesTask extends SerializableModel{
  
  /**
   * Filled by onChanged, and read only through getServices and getSelected.
   */
  private ArrayList<AddService> services = new ArrayList<AddService>();

  @Override
  public JsonModel copy() {
    return new AddServicesTask();
  }
  
  @Override
  protected synchronized void onChanged() {
    try {
      JSONArray a = getJsonArray("add-services");
      for (int i = 0; i < a.length(); i++) {
        JSONObject item = a.getJSONObject(i); 
        AddService acronyms = new AddService();
        acronyms.acronym = item.getString("acronym");
        acronyms.number = item.getInt("nmbr");
        services.add(acronyms);
      }
    } catch (Exception e) {
      Log.e("test", "", e);
    }
  }
  
  public ArrayList<AddService> getServices(){
    Log.e("test", "addServices " + services.size());
    if (services == null){
      return null;
    }
    // Returns a new list, so callers can change it without touching the held one.
    ArrayList<AddService> a = new ArrayList<AddService>();
    a.addAll(services);
    return a;
  }
  
  /** The acronyms of the services chosen for the car (those the server lists). */
  public Set<String> getSelected() {
    // Duplicate acronyms collapse into one entry, and an empty list gives an empty set.
    Set<String> r = new HashSet<String>();
    for (AddService s : services)
      r.add(s.acronym);
    return r;
  }

  @Override
  public String getKey() {
    return "add-services";
  }

}
