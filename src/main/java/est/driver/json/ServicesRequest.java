package est.driver.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import est.driver.model.AddService;

/**
 * Saves the car's add-on services: the selected ones, as the server sends them ("acronym", "nmbr").
 */
public class ServicesRequest extends ApiRequest {
  public ServicesRequest(ArrayList<AddService> services) {
    JSONArray list = new JSONArray();
    try {
      for (AddService s : services)
        if (s.selected > 0)
          list.put(new JSONObject().put("acronym", s.acronym).put("nmbr", s.number));
    } catch (org.json.JSONException e) {
      throw new IllegalArgumentException(e);
    }
    putValue("add-services", list);
  }

  @Override
  public String getMethodName() {
    return "add-services";
  }
}
