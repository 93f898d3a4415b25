package est.driver.config;

import java.util.Properties;

/**
 * Settings that override what the app works out by itself: the dispatch login server
 * ("est.login.ip", "est.login.port"), the device id ("est.device.id"), IMEI ("est.imei") and
 * whether the referral system spans several cities ("est.multicity").
 * Unset keys give null, and the app then uses its own values.
 */
public class DriverConfig {

  private final Properties properties;

  public DriverConfig(Properties properties) {
    this.properties = properties;
  }

  /** The settings given to the process (-Dest.login.ip=127.0.0.1 -Dest.login.port=8686). */
  public static DriverConfig fromSystem() {
    return new DriverConfig(System.getProperties());
  }

  public String getLoginIp() {
    return properties.getProperty("est.login.ip");
  }

  public Integer getLoginPort() {
    String port = properties.getProperty("est.login.port");
    return port != null ? Integer.valueOf(port.trim()) : null;
  }

  public String getDeviceId() {
    return properties.getProperty("est.device.id");
  }

  public String getImei() {
    return properties.getProperty("est.imei");
  }

  /** Whether the "own taxi" system works across cities ("est.multicity"); off when unset. */
  public boolean isMultiCity() {
    return Boolean.parseBoolean(properties.getProperty("est.multicity"));
  }
}
