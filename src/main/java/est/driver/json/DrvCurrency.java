/*
 * Holds one currency's codes, names and display signs. Gson fills it from the server's hyphenated
 * keys, and Android components pass it to each other as a Parcelable. Its fields are written to a
 * Parcel and read back in one fixed order.
 */
package est.driver.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A currency of the driver's accounts: ISO code ("RUB") and numeric code, full and short name,
 * sign ("руб.") and symbol ("₽"), and whether the symbol goes before the amount.
 */
public class DrvCurrency implements Parcelable {

  /**
   * The SerializedName keys map the server's hyphenated names; a plain new Gson() sets these
   * fields whether or not they carry Expose.
   */
  @SerializedName("currency-code")         @Expose private String code;
  @SerializedName("currency-numeric-code") @Expose private long numericCode;
  @SerializedName("currency-name")         @Expose private String name;
  @SerializedName("currency-short-name")   @Expose private String shortName;
  @SerializedName("currency-sign")         @Expose private String sign;
  @SerializedName("currency-symbol")       @Expose private String symbol;
  @SerializedName("symbol-before")         @Expose private boolean symbolBefore;

  /**
   * Gson uses this no-argument constructor before it sets the fields.
   */
  public DrvCurrency() {}

  public String getCode() {
    return code;
  }

  public long getNumericCode() {
    return numericCode;
  }

  public String getName() {
    return name;
  }

  public String getShortName() {
    return shortName;
  }

  public String getSign() {
    return sign;
  }

  public String getSymbol() {
    return symbol;
  }

  public boolean isSymbolBefore() {
    return symbolBefore;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The Parcel constructor must read in exactly this order, or every later field is read from
    // the wrong slot.
    dest.writeString(code);
    dest.writeLong(numericCode);
    dest.writeString(name);
    dest.writeString(shortName);
    dest.writeString(sign);
    dest.writeString(symbol);
    // The boolean travels as an int, 1 for true and 0 for false; on reading, any non-zero value
    // becomes true.
    dest.writeInt(symbolBefore ? 1 : 0);
  }

  private DrvCurrency(Parcel in) {
    code = in.readString();
    numericCode = in.readLong();
    name = in.readString();
    shortName = in.readString();
    sign = in.readString();
    symbol = in.readString();
    symbolBefore = in.readInt() != 0;
  }

  public static final Parcelable.Creator<DrvCurrency> CREATOR = new Parcelable.Creator<DrvCurrency>() {
    public DrvCurrency createFromParcel(Parcel in) {
      return new DrvCurrency(in);
    }

    public DrvCurrency[] newArray(int size) {
      return new DrvCurrency[size];
    }
  };
}
