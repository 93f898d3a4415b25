package est.driver.model;

/**
 * A service of the order with its code; flags above 0 mean selected, -1 pending.
 */
public class ServiceOption {
    public String code;
    public int flags;
}
