package est.driver.json;

/**
 * Takes (confirms) an order from the order lists; refused with error code 5 when the account must be topped up.
 */
public class OrderIdRequest extends ApiRequest {
  public OrderIdRequest(String orderId) {
    putValue("s-oid", orderId);
  }

  @Override
  public String getMethodName() {
    return "order-take";
  }
}
