package est.driver.json;

/**
 * Ends (0) the driver's service with the current organisation before another is chosen.
 */
public class ServiceRequest extends ApiRequest {
  public ServiceRequest(int state) {
    putValue("state", state);
  }

  @Override
  public String getMethodName() {
    return "service";
  }
}
