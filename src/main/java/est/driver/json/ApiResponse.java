package est.driver.json;

import org.json.JSONArray;

import est.connection.model.JsonModel;
import est.driver.command.GpPoint;

/**
 * The server's reply to one command: {"response":{"rid":n,"code":c,"message":..,"error-code":e}}.
 * Code 0 means the server refused (the reason is in the message); any other code is success.
 */
public class ApiResponse extends JsonModel {

  @Override
  public JsonModel copy() {
    return new ApiResponse();
  }

  @Override
  public String getKey() {
    return "response";
  }

  public int getRequestId() {
    return getInt("rid", 0);
  }

  public int getCode() {
    return getInt("code", 0);
  }

  public int getResult() {
    return getCode();
  }

  public int getResultCode() {
    return getCode();
  }

  public int getStatus() {
    return getCode();
  }

  public String getMessage() {
    return getString("message");
  }

  /** 5 = the account must be topped up. */
  public int getErrorCode() {
    return getInt("error-code", 0);
  }

  /** The route's points of an answer to "route", null when it has none. */
  public GpPoint[] getPoints() {
    JSONArray array = getJsonArray("points");
    if (array == null)
      return null;
    GpPoint[] points = new GpPoint[array.length()];
    for (int i = 0; i < points.length; i++) {
      points[i] = new GpPoint();
      points[i].setData(array.optJSONObject(i));
    }
    return points;
  }
}
