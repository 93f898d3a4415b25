/*
 * Plain holder for one payment-history row. Every field has a getter and a setter with no checks
 * or conversions, so each value is returned exactly as it was set.
 */
package est.driver.common;

/**
 * One row of an account's payment history as the history list shows it.
 */
public class PaymentItem {

  private long id;
  private String currencySymbol;
  private float amount;
  private float commission;
  /**
   * The date is kept as the given String, unparsed, so its format is whatever the caller supplied.
   */
  private String date;
  private String cardNumber;
  /**
   * Status is a bare int; no constants for its values are defined here.
   */
  private int status;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getCurrencySymbol() {
    return currencySymbol;
  }

  public void setCurrencySymbol(String currencySymbol) {
    this.currencySymbol = currencySymbol;
  }

  public float getAmount() {
    return amount;
  }

  public void setAmount(float amount) {
    this.amount = amount;
  }

  public float getCommission() {
    return commission;
  }

  public void setCommission(float commission) {
    this.commission = commission;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getCardNumber() {
    return cardNumber;
  }

  public void setCardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }
}
