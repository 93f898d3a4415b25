package est.driver.data;

import est.driver.json.ApiRequest;

/**
 * Asks for the trip of an order by its id (taximeter's loadTrip).
 */
public class OrderRequest extends ApiRequest {
  public OrderRequest(long orderId) {
    putValue("order-id", orderId);
  }

  @Override
  public String getMethodName() {
    return "order-trip";
  }
}
