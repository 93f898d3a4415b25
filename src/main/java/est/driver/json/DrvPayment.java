/*
 * One payment record that Gson parses from hyphenated keys and that moves between components as a
 * Parcelable. The paid sum comes with three commission parts, bank, est and org. The derived
 * getters add these parts up and subtract the total from the sum. PaymentHistory builds these
 * objects from its payments array.
 */
package est.driver.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DrvPayment implements Parcelable {

  @SerializedName("payment-request-id")     @Expose private long paymentRequestId;
  @SerializedName("person-card-id")         @Expose private long personCardId;
  @SerializedName("pay-sum")                @Expose private float paySum;
  @SerializedName("date")                   @Expose private String date;
  @SerializedName("pay-status")             @Expose private int payStatus;
  @SerializedName("commission-card-bank")   @Expose private float commissionCardBank;
  @SerializedName("commission-card-est")    @Expose private float commissionCardEst;
  @SerializedName("commission-card-org")    @Expose private float commissionCardOrg;
  
  public long getPaymentRequestId() {
    return paymentRequestId;
  }
  
  public long getPersonCardId() {
    return personCardId;
  }
  
  public float getAmount() {
    return paySum;
  }
  
  /**
   * Adds the three parts. For example, 2.0 + 0.5 + 0.5 gives 3.0.
   */
  public float getCommission(){
    return commissionCardBank + commissionCardEst + commissionCardOrg;
  }
  
  /**
   * Paid sum minus the total commission. For example, 100.0 - 3.0 gives 97.0, and float arithmetic
   * may round the result.
   */
  public float getNetSum(){
    return paySum - getCommission();
  }
  
  public String getDate() {
    return date;
  }
  
  public int getPayStatus() {
    return payStatus;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The field order here must match the Parcel constructor exactly.
    dest.writeLong(paymentRequestId);
    dest.writeLong(personCardId);
    dest.writeFloat(paySum);
    dest.writeString(date);
    dest.writeInt(payStatus);
    dest.writeFloat(commissionCardBank);
    dest.writeFloat(commissionCardEst);
    dest.writeFloat(commissionCardOrg);
  }
  
  private DrvPayment(Parcel in) {
    paymentRequestId = in.readLong();
    personCardId = in.readLong();
    paySum = in.readFloat();
    date = in.readString();
    payStatus = in.readInt();
    commissionCardBank = in.readFloat();
    commissionCardEst = in.readFloat();
    commissionCardOrg = in.readFloat();
  }

  public static final Parcelable.Creator<DrvPayment> CREATOR = new Parcelable.Creator<DrvPayment>() {
    public DrvPayment createFromParcel(Parcel in) {
      return new DrvPayment(in);
    }

    public DrvPayment[] newArray(int size) {
      return new DrvPayment[size];
    }
  };
}
