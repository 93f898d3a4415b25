/*
 * Driver account record that Gson parses from hyphenated keys and that moves between Android
 * components as a Parcelable. Only the account id, number, currency, saldo and is-current value
 * have getters, and saldo is the only one that can be changed. Both equals and hashCode rest on
 * the account id alone.
 */
package est.driver.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DrvAccount implements Parcelable{
  
  @SerializedName("driver-id")            @Expose private long driverId;
  @SerializedName("driver-organization-id") @Expose private long organizationId;
  @SerializedName("driver-account-id")    @Expose private long accountId;
  @SerializedName("driver-account-num")   @Expose private String accountNum;
  @SerializedName("driver-account-name")  @Expose private String accountName;
  @SerializedName("driver-account-currency") @Expose private String currency;
  @SerializedName("driver-account-open-dt")@Expose private String openDate;
  @SerializedName("driver-account-saldo") @Expose private double saldo;
  /**
   * Kept as a long rather than a boolean; getCurrent returns the raw number.
   */
  @SerializedName("is-current")           @Expose private long isCurrent;
  @SerializedName("dbscn")                @Expose private long dbscn;
  
  public DrvAccount() {}
  
  public long getAccountId(){
    return accountId;
  }
  
  public String getNumber(){
    return accountNum;
  }
  
  public String getCurrency(){
    return currency;
  }
  
  public double getSaldo() {
    return saldo;
  }
  
  /**
   * Changes only this instance's balance, which equality ignores.
   */
  public void setSaldo(double saldo) {
    this.saldo = saldo;
  }
  
  public long getCurrent() {
    return isCurrent;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o){ 
      return true;
    }
    // Requires an exact class match, so a subclass instance never equals a DrvAccount.
    if (o == null || getClass() != o.getClass()){
      return false;
    } 
    DrvAccount that = (DrvAccount) o;
    if (accountId != that.accountId) {
      return false;
    }
    return true;
  }
  
  @Override
  public int hashCode() {
    // Folds the 64-bit account id by XORing its high and low halves, matching equals.
    return (int)(accountId ^ (accountId >>> 32));
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes ten fields in a fixed order. The Parcel constructor must read the same types in the
    // same order, or every later value is read wrong.
    dest.writeLong(driverId);
    dest.writeLong(organizationId);
    dest.writeLong(accountId);
    dest.writeString(accountNum);
    dest.writeString(accountName);
    dest.writeString(currency);
    dest.writeString(openDate);
    dest.writeDouble(saldo);
    dest.writeLong(isCurrent);
    dest.writeLong(dbscn);
  }
  
  private DrvAccount(Parcel in) {
    driverId = in.readLong();
    organizationId = in.readLong();
    accountId = in.readLong();
    accountNum = in.readString();
    accountName = in.readString();
    currency = in.readString();
    openDate = in.readString();
    saldo = in.readDouble();
    isCurrent = in.readLong();
    dbscn = in.readLong();
}

  public static final Parcelable.Creator<DrvAccount> CREATOR = new Parcelable.Creator<DrvAccount>() {
    public DrvAccount createFromParcel(Parcel in) {
      return new DrvAccount(in);
    }

    public DrvAccount[] newArray(int size) {
      return new DrvAccount[size];
    }
  };
}
