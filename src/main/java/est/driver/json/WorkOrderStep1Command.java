package est.driver.json;

/**
 * The driver has arrived at the pickup address of the current order.
 */
public class WorkOrderStep1Command extends DriverCommand {
  public WorkOrderStep1Command(String oid) {
    putValue("s-oid", oid);
  }

  @Override
  public String getMethodName() {
    return "order-arrived";
  }
}
