package est.driver.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import est.connection.model.JsonModel;

/**
 * The driver's working profile as the dispatch server pushes it ({"profile":{...}}): work mode
 * (4 = own "bomb" tariff), state (-2 no shift, 1 free, 2 busy, 4 / -100 blocked), tariff and area,
 * full name and call sign, forbid state (2 dinner, 3 repair), whether pre-orders are on, and the
 * driver's referrals: clients ("referrals"), drivers ("driver-referrals") and the unread referral
 * messages ("referral-messages"), with his own referral code ("refcode") and its sign-up link
 * ("refcode-url").
 */
public class WorkProfile extends JsonModel {

  public String getRefcode() {
    return getString("refcode");
  }

  public String getRefcodeUrl() {
    return getString("refcode-url");
  }

  public ArrayList<Referral> getReferrals() {
    return rows("referrals", new Referral());
  }

  public ArrayList<Referral> getDriverReferrals() {
    return rows("driver-referrals", new Referral());
  }

  public ArrayList<ReferralMessage> getReferralMessages() {
    return rows("referral-messages", new ReferralMessage());
  }

  private <T extends JsonModel> ArrayList<T> rows(String field, T row) {
    ArrayList<T> r = new ArrayList<T>();
    JSONArray a = getJsonArray(field);
    for (int i = 0; a != null && i < a.length(); i++) {
      JSONObject o = a.optJSONObject(i);
      if (o != null) {
        @SuppressWarnings("unchecked")
        T c = (T) row.copy();
        c.setData(o);
        r.add(c);
      }
    }
    return r;
  }

  @Override
  public JsonModel copy() {
    return new WorkProfile();
  }

  @Override
  public String getKey() {
    return "profile";
  }

  /** The driver's city with its map bounds ("city": id, name, bottom-lat, top-lat, left-lon, right-lon), null when absent. */
  public City getCity() {
    JSONObject data = getData();
    JSONObject c = data == null ? null : data.optJSONObject("city");
    if (c == null) {
      return null;
    }
    City city = new City();
    city.id = c.optLong("id");
    city.name = c.optString("name");
    city.bottomLat = c.optDouble("bottom-lat");
    city.topLat = c.optDouble("top-lat");
    city.leftLon = c.optDouble("left-lon");
    city.rightLon = c.optDouble("right-lon");
    return city;
  }

  public static class City {
    public long id;
    public String name;
    public double bottomLat, topLat, leftLon, rightLon;
  }

  public int getMode() {
    return getInt("mode", 0);
  }

  public int getState() {
    return getInt("state", 0);
  }

  public int getTariffId() {
    return getInt("tariff-id", 0);
  }

  public long getAreaId() {
    return getLong("area-id", 0L);
  }

  public String getFullName() {
    return getString("full-name");
  }

  public String getCallsign() {
    return getString("callsign");
  }

  public int getForbidState() {
    return getInt("forbid-state", 0);
  }

  public int getPreOrders() {
    return getInt("pre-orders", 0);
  }
}
