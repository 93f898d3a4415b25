/*
 * Holds one city as parsed by Gson from hyphenated server keys and carries it between Android
 * components as a Parcelable. Identity rests on cityId alone: equals and hashCode ignore the name,
 * region and other ids. Two instances with the same cityId therefore count as one in hash sets and
 * map keys.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City implements Parcelable {

    @SerializedName("city-id")
    @Expose
    private long cityId;
    @SerializedName("city-name")
    @Expose
    private String name;
    @SerializedName("city-socr")
    @Expose
    private String abbreviation;
    @SerializedName("country-id")
    @Expose
    private long countryId;
    /**
     * Stored as the int the server sends, not a boolean; getSupported returns that raw value.
     */
    @SerializedName("is-supported")
    @Expose
    private int supported;
    @SerializedName("settlement-id")
    @Expose
    private long settlementId;
    @SerializedName("main-city-id")
    @Expose
    private long mainCityId;
    @SerializedName("city-www-id")
    @Expose
    private long cityWwwId;
    @SerializedName("region-name")
    @Expose
    private String regionName;

    public City() {
    }

    public static final Parcelable.Creator<City> CREATOR =
            new Parcelable.Creator<City>()
            {
                public City createFromParcel(Parcel in) {
                    return new City(in);
                }

                public City[] newArray(int size) {
                    return new City[size];
                }
            };

    public long getCityId() {
        return cityId;
    }

    public String getName() {
        return name;
    }


    public long getCountryId() {
        return countryId;
    }

    public int getSupported() {
        return supported;
    }

    public long getMainCityId() {
        return mainCityId;
    }

    public String getRegionName() {
        return regionName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses a getClass comparison rather than instanceof, so a subclass instance never equals a
        // City.
        if (o == null || getClass() != o.getClass()) return false;

        City city = (City) o;

        if (cityId != city.cityId)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its upper and lower halves, the same result
        // as Long.hashCode. For cityId 5 the upper half is 0, so the hash is 5.
        return (int) (cityId ^ (cityId >>> 32));
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The nine fields are written in declaration order. The private constructor must read them in
     * exactly this order, since a Parcel keeps no field names.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeLong(cityId);
        out.writeString(name);
        out.writeString(abbreviation);
        out.writeLong(countryId);
        out.writeInt(supported);
        out.writeLong(settlementId);
        out.writeLong(mainCityId);
        out.writeLong(cityWwwId);
        out.writeString(regionName);
    }

    private City(Parcel in)
    {
        cityId = in.readLong();
        name = in.readString();
        abbreviation = in.readString();
        countryId = in.readLong();
        supported = in.readInt();
        settlementId = in.readLong();
        mainCityId = in.readLong();
        cityWwwId = in.readLong();
        regionName = in.readString();
    }
}
