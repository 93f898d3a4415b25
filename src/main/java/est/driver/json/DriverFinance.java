/*
 * Reads the driver's accounts and currencies from the pushed JSON by turning each element of the
 * named array into an object with Gson. Each getter parses the array again and returns a fresh
 * list.
 */
package est.driver.json;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import est.connection.model.JsonModel;

/**
 * The driver's accounts and the currencies they are kept in, as the server pushes them
 * ({"driver-finance":{"accounts":[...],"currencies":[...]}}).
 */
public class DriverFinance extends JsonModel {

  @Override
  public JsonModel copy() {
    return new DriverFinance();
  }

  @Override
  public String getKey() {
    return "driver-finance";
  }

  public ArrayList<DrvAccount> getAccounts() {
    return read("accounts", DrvAccount.class);
  }

  public ArrayList<DrvCurrency> getCurrencies() {
    return read("currencies", DrvCurrency.class);
  }

  private <T> ArrayList<T> read(String key, Class<T> type) {
    ArrayList<T> result = new ArrayList<T>();
    Gson gson = new Gson();
    JSONArray list = getJsonArray(key);
    // A missing array gives an empty list; an element that is not a JSON object is skipped after
    // its stack trace is printed.
    if (list != null) {
      for (int i = 0; i < list.length(); i++) {
        try {
          result.add(gson.fromJson(list.getJSONObject(i).toString(), type));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }
}
