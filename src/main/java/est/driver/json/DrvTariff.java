package est.driver.json;

import est.connection.model.JsonModel;

/**
 * The driver's own tariff from the server (used when no order tariff is active): minimum price,
 * included km / min, price per km / min, the speed below which time is charged, and the cap on
 * the time cost (commission, -1 none).
 */
public class DrvTariff extends JsonModel {

  @Override
  public JsonModel copy() {
    return new DrvTariff();
  }

  @Override
  public String getKey() {
    return "drv-tariff";
  }

  public String getName() {
    return getString("name");
  }

  public float getPrepay() {
    return getFloat("prepay", 0.0f);
  }

  public int getMinWaitSeconds() {
    return getInt("min-wait-seconds", 20);
  }

  public float getDistanceRate() {
    return getFloat("distance-rate", 0.0f);
  }

  public float getTimeRate() {
    return getFloat("time-rate", 0.0f);
  }

  public float getDistanceCost() {
    return getFloat("distance-cost", 0.0f);
  }

  public float getTimeCost() {
    return getFloat("time-cost", 0.0f);
  }

  public float getCommission() {
    return getFloat("commission", -1.0f);
  }
}
