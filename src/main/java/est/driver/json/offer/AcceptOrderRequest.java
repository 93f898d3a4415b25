/*
 * Sends the offered order's id as "s-oid" under the "offer-accept" method.
 */
package est.driver.json.offer;

import est.driver.json.ApiRequest;

/**
 * Accepts the offered order.
 */
public class AcceptOrderRequest extends ApiRequest {
  public AcceptOrderRequest(String orderId) {
    putValue("s-oid", orderId);
  }

  @Override
  public String getMethodName() {
    return "offer-accept";
  }
}
