/*
 * Holds one regnum format as parsed by Gson: a mask, a filter and a regex, with a country id, a
 * name and a priority. It is carried between Android components as a Parcelable. CarInfo reads the
 * mask and fills its '0' and 'L' positions with input characters.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarRegnumMask implements Parcelable {

    @SerializedName("filter")
    @Expose
    private String filter;
    @SerializedName("regex")
    @Expose
    private String regex;
    @SerializedName("id_country")
    @Expose
    private Long countryId;
    @SerializedName("id_car_regnum_mask")
    @Expose
    private Long regnumMaskId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("priority")
    @Expose
    private Long priority;
    /**
     * The pattern read by CarInfo.applyMask: each '0' or 'L' takes one input character, spaces are
     * dropped and any other character is copied as a literal.
     */
    @SerializedName("mask")
    @Expose
    private String mask;

    public CarRegnumMask() {
    }

    public String getFilter() {
        return filter;
    }

    public Long getCountryId() {
        return countryId;
    }

    public Long getRegnumMaskId() {
        return regnumMaskId;
    }

    public Long getPriority() {
        return priority;
    }

    public String getMask() {
        return mask;
    }

    public static final Parcelable.Creator<CarRegnumMask> CREATOR =
            new Parcelable.Creator<CarRegnumMask>()
            {
                public CarRegnumMask createFromParcel(Parcel in) {
                    return new CarRegnumMask(in);
                }

                public CarRegnumMask[] newArray(int size) {
                    return new CarRegnumMask[size];
                }
            };

    public int describeContents() {
        return 0;
    }

    /**
     * The seven fields are written in declaration order and read back in the same order.
     * countryId, regnumMaskId and priority are unboxed by writeLong, so they must be non-null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(filter);
        out.writeString(regex);
        out.writeLong(countryId);
        out.writeLong(regnumMaskId);
        out.writeString(name);
        out.writeLong(priority);
        out.writeString(mask);
    }

    private CarRegnumMask(Parcel in)
    {
        filter = in.readString();
        regex = in.readString();
        countryId = in.readLong();
        regnumMaskId = in.readLong();
        name = in.readString();
        priority = in.readLong();
        mask = in.readString();
    }
}
