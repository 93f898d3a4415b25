/*
 * Deprecated view of one currency list item under "currency": its display text, an order string,
 * an integer UTF symbol code, and a precision read with 0.0 as the fallback argument.
 */
package est.driver.json;

import est.connection.model.JsonModel;

/**
 * Модель элемента списка валют
 */
@Deprecated
public class Currency extends JsonModel {

  public JsonModel copy() {
    return new Currency();
  }

  public String getCurrencyText() {
    return getString("currency-text");
  }

  public String getOrder() {
    return getString("order");
  }

  public Integer getUtfSymbolCode() {
    return getIntValue("utf-symbol-code");
  }

  public double getPrecision() {
    return getDouble("precision", 0.0);
  }

  public String getKey() {
    return "currency";
  }

}
