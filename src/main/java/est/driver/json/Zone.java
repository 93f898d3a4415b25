package est.driver.json;

import org.json.JSONArray;

import est.connection.model.JsonModel;

/**
 * The zone the driver works in (the town), as the dispatch server pushes it:
 * {"zone":{"points":[[lon,lat],...]}}, a polygon. Outside it the meter counts out-of-town.
 */
public class Zone extends JsonModel {

  @Override
  public JsonModel copy() {
    return new Zone();
  }

  @Override
  public String getKey() {
    return "zone";
  }

  /** Whether the point lies inside the polygon (even-odd rule); false without a polygon. */
  public boolean contains(double lon, double lat) {
    JSONArray p = getJsonArray("points");
    boolean in = false;
    for (int i = 0, n = p == null ? 0 : p.length(), j = n - 1; i < n; j = i++) {
      JSONArray a = p.optJSONArray(i), b = p.optJSONArray(j);
      double x1 = a.optDouble(0), y1 = a.optDouble(1), x2 = b.optDouble(0), y2 = b.optDouble(1);
      if ((y1 > lat) != (y2 > lat) && lon < (x2 - x1) * (lat - y1) / (y2 - y1) + x1)
        in = !in;
    }
    return in;
  }
}
