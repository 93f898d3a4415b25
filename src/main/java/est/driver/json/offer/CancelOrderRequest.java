/*
 * Sends the offered order's id as "s-oid" under the "offer-cancel" method, declining that offer.
 */
package est.driver.json.offer;

import est.driver.json.ApiRequest;

/**
 * Declines the offered order.
 */
public class CancelOrderRequest extends ApiRequest {
  public CancelOrderRequest(String orderId) {
    putValue("s-oid", orderId);
  }

  @Override
  public String getMethodName() {
    return "offer-cancel";
  }
}
