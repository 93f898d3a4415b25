package est.driver.json;

/**
 * The passenger is on board: the ride of the current order starts.
 */
public class WorkOrderStep2Command extends DriverCommand {
  public WorkOrderStep2Command(String oid) {
    putValue("s-oid", oid);
  }

  @Override
  public String getMethodName() {
    return "order-start";
  }
}
