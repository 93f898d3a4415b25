package est.driver.json;

import est.connection.model.JsonModel;

/**
 * A command to the dispatch server: sent as {"<method name>":{params}}. ApiService adds the
 * request id ("rid") that the server's "response" carries back.
 */
public abstract class DriverCommand extends JsonModel {

  public abstract String getMethodName();

  @Override
  public String getKey() {
    return getMethodName();
  }

  @Override
  public JsonModel copy() {
    final String method = getMethodName();
    DriverCommand copy = new DriverCommand() {
      @Override
      public String getMethodName() {
        return method;
      }
    };
    copy.loadJson(getData() != null ? getData().toString() : null);
    return copy;
  }
}
