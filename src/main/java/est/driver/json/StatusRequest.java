package est.driver.json;

/**
 * Sets the driver's work status (0 at work, 2 dinner).
 */
public class StatusRequest extends ApiRequest {
  public StatusRequest(int status) {
    putValue("status", status);
  }

  @Override
  public String getMethodName() {
    return "set-status";
  }
}
