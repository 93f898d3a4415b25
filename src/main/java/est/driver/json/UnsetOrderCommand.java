package est.driver.json;

/**
 * The order screens' name for UnsetDriverCommand (leave the current order).
 */
public class UnsetOrderCommand extends UnsetDriverCommand {
  public UnsetOrderCommand(String oid) {
    super(oid);
  }
}
