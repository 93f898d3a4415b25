/*
 * View under "card-commission" holding three card fee parts, bank, est and organization, each read
 * with 0 as the fallback argument.
 */
package est.driver.json;

import est.connection.model.JsonModel;

public class CardCommission extends  JsonModel{

  @Override
  public JsonModel copy() {
    return new CardCommission();
  }
  
  public Float getFeeCardBank(){
    return getFloat("fee-card-bank", 0F);
  }
  
  public Float getFeeCardEst(){
    return getFloat("fee-card-est", 0F);
  }
  
  public Float getFeeCardOrganization(){
    return getFloat("fee-card-organization", 0F);
  }
  
  public Float getTotalFee() {
    // Sum of the three getters. For example, 1.5 + 0.5 + 1.0 gives 3.0.
    return getFeeCardBank() + getFeeCardEst() + getFeeCardOrganization();
  }

  @Override
  public String getKey() {
    return "card-commission";
  }
}
