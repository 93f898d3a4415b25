/*
 * Wrapper under "payment-history" whose getPayments converts each object in the "payments" array
 * into a DrvPayment with Gson.
 */
package est.driver.json;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import est.connection.model.JsonModel;

public class PaymentHistory extends JsonModel{

  @Override
  public JsonModel copy() {
    return new PaymentHistory();
  }

  @Override
  public String getKey() {
    return "payment-history";
  }
  
  public ArrayList<DrvPayment> getPayments() {
    ArrayList<DrvPayment> result = new ArrayList<DrvPayment>(); 
    Gson gson = new Gson();
    JSONArray payments = getJsonArray("payments");
    // A null or empty array gives an empty list, never null.
    if (payments != null && payments.length() > 0) {
      for (int i = 0; i < payments.length(); i++) {
        try {
          DrvPayment tmp = gson.fromJson(payments.getJSONObject(i).toString(), DrvPayment.class);
          if(tmp != null){
            result.add(tmp);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }  
    return result;
  }
}
