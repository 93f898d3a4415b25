/*
 * Driver command "set-work-wheel" that sends "car-id" only when the given id is nonzero.
 */
package est.driver.json;

public class SetWorkWheelCommand extends DriverCommand {
  public SetWorkWheelCommand(long carId) {
    if (carId != 0L) {
      putValue("car-id", carId);
    }
  }

  @Override
  public String getMethodName() {
    return "set-work-wheel";
  }
}
