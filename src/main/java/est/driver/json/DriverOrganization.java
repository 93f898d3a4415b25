package est.driver.json;

import org.json.JSONObject;

import est.connection.model.JsonModel;

/**
 * The organization (taxi fleet) the driver works for, as the dispatch server pushes it
 * ({"organization":{"id":..,"commission-percent":..,"permissions":{"leave-order":0|1}}}), with the
 * driver's accounts in it (driver-finance) once pushed.
 */
public class DriverOrganization extends JsonModel {

  /** What the organization lets its drivers do. */
  public static class Permissions {
    final JSONObject data;

    Permissions(JSONObject data) {
      this.data = data;
    }

    /** Whether the driver may leave an order he took. */
    public boolean canLeaveOrder() {
      return data.optInt("leave-order", 0) != 0;
    }
  }

  /** The driver's accounts and currencies in this organization. */
  public DriverFinance driver;

  @Override
  public JsonModel copy() {
    return new DriverOrganization();
  }

  @Override
  public String getKey() {
    return "organization";
  }

  /** Null until the server has sent the organization. */
  public Long getId() {
    return getData() != null ? getLongValue("id") : null;
  }

  public float getCommissionPercent() {
    return getFloat("commission-percent", 0.0f);
  }

  /** Null until the server has sent them. */
  public Permissions getPermissions() {
    Object p = getData() != null ? getData().opt("permissions") : null;
    return p instanceof JSONObject ? new Permissions((JSONObject) p) : null;
  }
}
