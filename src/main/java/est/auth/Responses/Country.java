/*
 * Gson model of a country with its id, name and phone code, which also passes between Android
 * components as a Parcel written and read field by field.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry of est-countries, keyed by hyphenated names like City.
 */
public class Country implements Parcelable {

    @SerializedName("country-id")
    @Expose
    private long countryId;
    @SerializedName("country-name")
    @Expose
    private String countryName;
    @SerializedName("country-phone-code")
    @Expose
    private String countryPhoneCode;

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        // Reads in the order writeToParcel writes: the id as a long, then name and phone code as
        // strings; changing one order without the other shifts every later field.
        public Country createFromParcel(Parcel in) {
            Country country = new Country();
            country.countryId = in.readLong();
            country.countryName = in.readString();
            country.countryPhoneCode = in.readString();
            return country;
        }

        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    public long getCountryId() {
        return countryId;
    }

    /**
     * Returns countryId, the same value as getCountryId, under a shorter name.
     */
    public long getId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(countryId);
        out.writeString(countryName);
        out.writeString(countryPhoneCode);
    }
}
