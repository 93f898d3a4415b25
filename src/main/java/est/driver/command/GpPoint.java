package est.driver.command;

import est.connection.model.JsonModel;

/**
 * A point of a route the server sends: latitude "la", longitude "lo".
 */
public class GpPoint extends JsonModel {

  @Override
  public JsonModel copy() {
    return new GpPoint();
  }

  @Override
  public String getKey() {
    return "gp";
  }

  public Double getLa() {
    return getDoubleValue("la");
  }

  public Double getLo() {
    return getDoubleValue("lo");
  }
}
