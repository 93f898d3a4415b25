/*
 * Models one line of a check, with name, whole-number quantity, price and sum, for Gson and copies
 * it through a Parcel. The boxed numbers go through writeValue so their nulls survive the round
 * trip.
 */
package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckItem implements Parcelable {
    public static final Creator<CheckItem> CREATOR = new Creator<CheckItem>() {
        @Override
        public CheckItem createFromParcel(Parcel source) {
            return new CheckItem(source);
        }

        @Override
        public CheckItem[] newArray(int size) {
            return new CheckItem[size];
        }
    };
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("quantity")
    @Expose
    private Long quantity;
    @SerializedName("price")
    @Expose
    private Double price;
    @SerializedName("sum")
    @Expose
    private Double sum;

    public String getName() {
        return name;
    }

    public Long getQuantity() {
        return quantity;
    }

    public Double getPrice() {
        return price;
    }

    public Double getSum() {
        return sum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // writeValue stores a type tag before the number, so a null Long or Double needs no
        // sentinel; for quantity 3 it writes the Long tag and then 3.
        dest.writeValue(this.quantity);
        dest.writeValue(this.price);
        dest.writeValue(this.sum);
    }

    /**
     * A boxed field that was null when written stays null.
     */
    private CheckItem(Parcel parcel) {
        this.name = parcel.readString();
        // readValue returns a plain Object built from the stored tag, hence the cast to the
        // field's type.
        this.quantity = (Long) parcel.readValue(Long.class.getClassLoader());
        this.price = (Double) parcel.readValue(Double.class.getClassLoader());
        this.sum = (Double) parcel.readValue(Double.class.getClassLoader());
    }
}
