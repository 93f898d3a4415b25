package est.driver.json;

/**
 * Asks for the payment history of an account between two dates ("yyyy-MM-dd"; no end date = up
 * to now), at most count rows; the rows come back as "payment-history".
 */
public class AccountHistoryRequest extends ApiRequest {
  public AccountHistoryRequest(long accountId, String dateFrom, String dateTo, Long count) {
    putValue("account-id", accountId);
    putValue("date-from", dateFrom);
    putValue("date-to", dateTo);
    putValue("count", count);
  }

  @Override
  public String getMethodName() {
    return "account-history";
  }
}
