package est.driver.command;

import est.driver.gps.GpsFix;
import est.driver.json.DriverCommand;

/**
 * The car's position during an order: coordinates (degrees), fix time (ms), speed (km/h) and
 * heading (degrees from the last position sent).
 */
public class GpsPositionRequest extends DriverCommand {
  public GpsPositionRequest(GpsFix fix, double heading) {
    putValue("lat", fix.latitude);
    putValue("lon", fix.longitude);
    putValue("time", fix.time);
    putValue("speed", fix.speed);
    putValue("heading", heading);
  }

  @Override
  public String getMethodName() {
    return "gps-position";
  }
}
