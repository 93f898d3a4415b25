package est.driver.json;

/**
 * Sets one driver setting on the server; 1022 is the order filter ("1" on, "0" off).
 */
public class SettingRequest extends ApiRequest {
  public SettingRequest(long settingId, String value) {
    putValue("setting-id", settingId);
    putValue("value", value);
  }

  @Override
  public String getMethodName() {
    return "setting";
  }
}
