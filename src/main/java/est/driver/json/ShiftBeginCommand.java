/*
 * Driver command "shift-begin" that always sends both "area-id" and "car-id", even when either is
 * zero.
 */
package est.driver.json;

public class ShiftBeginCommand extends DriverCommand {
  public ShiftBeginCommand(long areaId, long carId) {
    putValue("area-id", areaId);
    putValue("car-id", carId);
  }

  @Override
  public String getMethodName() {
    return "shift-begin";
  }
}
