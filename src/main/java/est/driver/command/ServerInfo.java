/*
 * Reads one organisation entry from the server's JSON: its id, name, city and server address list,
 * each getter looking up its key.
 */
package est.driver.command;

import org.json.JSONArray;

import est.connection.model.JsonModel;

/**
 * An organisation the driver can enter: its name, city and its servers ("host:port").
 */
public class ServerInfo extends JsonModel {

  @Override
  public JsonModel copy() {
    return new ServerInfo();
  }

  @Override
  public String getKey() {
    return "server-info";
  }

  public long getOrgId() {
    // 0 when "org-id" is absent.
    return getLong("org-id", 0L);
  }

  public String getName() {
    return getString("name");
  }

  public String getCityName() {
    return getString("city-name");
  }

  public String[] getServerAddrs() {
    JSONArray a = getJsonArray("server-addrs");
    // A missing "server-addrs" array gives an empty array, never null.
    String[] r = new String[a != null ? a.length() : 0];
    for (int i = 0; i < r.length; i++)
      r[i] = a.optString(i);
    return r;
  }
}
