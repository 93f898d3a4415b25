/*
 * Driver command "unset-driver" that sends the given oid string as "s-oid".
 */
package est.driver.json;

public class UnsetDriverCommand extends DriverCommand {
  public UnsetDriverCommand(String oid) {
    putValue("s-oid", oid);
  }

  @Override
  public String getMethodName() {
    return "unset-driver";
  }
}
