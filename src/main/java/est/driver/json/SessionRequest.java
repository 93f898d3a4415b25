package est.driver.json;

/**
 * Opens (1) or ends (0) the driver's session on the dispatch server.
 */
public class SessionRequest extends ApiRequest {
  public SessionRequest(int state) {
    putValue("state", state);
  }

  @Override
  public String getMethodName() {
    return "session";
  }
}
