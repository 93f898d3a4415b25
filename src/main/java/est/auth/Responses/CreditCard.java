/*
 * Gson model of a bound bank card that also passes between Android components as a Parcel; the
 * constructor taking a Parcel reads the fields in the order writeToParcel writes them.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A bound bank card (payload of auth/persons/cards/all).
 */
public class CreditCard implements Parcelable {
    @Expose
    @SerializedName("id")
    private Long id;
    @Expose
    @SerializedName("number")
    private String number;
    @Expose
    @SerializedName("expiration_date")
    private String expirationDate;
    /**
     * Filled from the JSON key is_default; isActive returns it.
     */
    @Expose
    @SerializedName("is_default")
    private boolean active;

    public CreditCard(Long id, String number, String expirationDate, boolean active) {
        this.id = id;
        this.number = number;
        this.expirationDate = expirationDate;
        this.active = active;
    }

    protected CreditCard(Parcel in) {
        // The id is a boxed Long read with readValue, so a card without an id comes back as null
        // rather than 0.
        id = (Long) in.readValue(Long.class.getClassLoader());
        number = in.readString();
        expirationDate = in.readString();
        // The flag is stored as one byte, 1 for true and 0 for false.
        active = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeValue keeps a null id; it must stay paired with readValue in the Parcel
        // constructor.
        out.writeValue(id);
        out.writeString(number);
        out.writeString(expirationDate);
        out.writeByte((byte) (active ? 1 : 0));
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Same value as getExpirationDate.
     */
    public String getExpiryDate() {
        return expirationDate;
    }

    public boolean isActive() {
        return active;
    }
}
