/*
 * Holds one car color parsed by Gson from the server keys in its annotations and carries it across
 * Android components as a Parcelable. Only three of its five fields have getters; shortNameF and
 * fullName are parsed and parcelled but never exposed.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarColor implements Parcelable {

    @SerializedName("car_color_name_short")
    @Expose
    private String shortName;
    @SerializedName("id_car_color")
    @Expose
    private Long id;
    @SerializedName("car_color_name")
    @Expose
    private String name;
    @SerializedName("car_color_name_short_f")
    @Expose
    private String shortNameF;
    @SerializedName("car_color_name_full")
    @Expose
    private String fullName;

    /**
     * Gson creates instances through this no-argument constructor and sets the fields by
     * reflection.
     */
    public CarColor() {
    }

    public String getShortName() {
        return shortName;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static final Parcelable.Creator<CarColor> CREATOR =
            new Parcelable.Creator<CarColor>()
            {
                public CarColor createFromParcel(Parcel in) {
                    return new CarColor(in);
                }

                public CarColor[] newArray(int size) {
                    return new CarColor[size];
                }
            };

    public int describeContents() {
        return 0;
    }

    /**
     * The five fields are written in declaration order, and the private constructor reads them in
     * that same order. id is unboxed by writeLong, so it must be non-null before parcelling.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(shortName);
        out.writeLong(id);
        out.writeString(name);
        out.writeString(shortNameF);
        out.writeString(fullName);
    }

    private CarColor(Parcel in)
    {
        shortName = in.readString();
        id = in.readLong();
        name = in.readString();
        shortNameF = in.readString();
        fullName = in.readString();
    }
}
