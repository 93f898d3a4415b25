package est.driver.json;

/**
 * The name the order-offer code gives to a DriverCommand.
 */
public abstract class ApiRequest extends DriverCommand {
}
