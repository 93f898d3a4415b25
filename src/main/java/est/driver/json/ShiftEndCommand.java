/*
 * Driver command "shift-end" that carries no parameters beyond its method name.
 */
package est.driver.json;

public class ShiftEndCommand extends DriverCommand {
  @Override
  public String getMethodName() {
    return "shift-end";
  }
  
}
