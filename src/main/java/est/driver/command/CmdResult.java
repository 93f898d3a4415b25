package est.driver.command;

import est.connection.model.JsonModel;

/**
 * The result of a request on the call-list connection: code 1 = success, otherwise the error text.
 */
public class CmdResult extends JsonModel {

  @Override
  public JsonModel copy() {
    return new CmdResult();
  }

  @Override
  public String getKey() {
    return "cmd-result";
  }

  public int getResultCode() {
    return getInt("result-code", 0);
  }

  public String getError() {
    return getString("error");
  }
}
