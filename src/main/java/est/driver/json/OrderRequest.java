/*
 * Builds a "route" request whose "points" array holds {lat, lon} objects in travel order. The
 * points are either one from/to pair or every point of a given list.
 */
package est.driver.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Asks for a route: from the car to one point, or through a list of points.
 */
public class OrderRequest extends ApiRequest {

  public static class RequestPoint {
    final double lat;
    final double lon;

    public RequestPoint(double lat, double lon) {
      this.lat = lat;
      this.lon = lon;
    }
  }

  /**
   * The arguments come longitude first, but each point is stored latitude first: fromLon 37.6 with
   * fromLat 55.7 becomes {"lat":55.7,"lon":37.6}.
   */
  public OrderRequest(double fromLon, double fromLat, double toLon, double toLat) {
    JSONArray points = new JSONArray();
    points.put(point(fromLat, fromLon));
    points.put(point(toLat, toLon));
    putValue("points", points);
  }

  public OrderRequest(List<RequestPoint> route) {
    JSONArray points = new JSONArray();
    for (RequestPoint p : route)
      points.put(point(p.lat, p.lon));
    putValue("points", points);
  }

  private static JSONObject point(double lat, double lon) {
    JSONObject o = new JSONObject();
    try {
      o.put("lat", lat);
      o.put("lon", lon);
    } catch (Exception e) {
    }
    return o;
  }

  @Override
  public String getMethodName() {
    return "route";
  }
}
