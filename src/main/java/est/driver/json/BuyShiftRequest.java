/*
 * Sends the server the "shift-buy" command with the chosen shift's id.
 */
package est.driver.json;

/**
 * Buys a shift pass.
 */
public class BuyShiftRequest extends ApiRequest {
  public BuyShiftRequest(long shiftId) {
    putValue("shift-id", shiftId);
  }

  @Override
  public String getMethodName() {
    return "shift-buy";
  }
}
