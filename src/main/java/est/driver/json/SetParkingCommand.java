/*
 * Driver command "set-parking" that sends the chosen area id as "area-id".
 */
package est.driver.json;

public class SetParkingCommand extends DriverCommand {
  public SetParkingCommand(long areaId) {
    putValue("area-id", areaId);
  }

  @Override
  public String getMethodName() {
    return "set-parking";
  }
}
