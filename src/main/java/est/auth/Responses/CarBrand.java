/*
 * Holds one car brand as parsed by Gson from the server keys named in its annotations, and carries
 * it between Android components as a Parcelable.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarBrand implements Parcelable {

    @SerializedName("id_car_brand")
    @Expose
    private Long id;
    @SerializedName("car_brand_name")
    @Expose
    private String name;
    @SerializedName("car_brand_english_name")
    @Expose
    private String englishName;

    /**
     * Gson uses this no-argument constructor and then fills the fields by reflection.
     */
    public CarBrand() {
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEnglishName() {
        return englishName;
    }

    public static final Parcelable.Creator<CarBrand> CREATOR =
            new Parcelable.Creator<CarBrand>()
            {
                public CarBrand createFromParcel(Parcel in) {
                    return new CarBrand(in);
                }

                public CarBrand[] newArray(int size) {
                    return new CarBrand[size];
                }
            };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, name and English name in that order, and the private Parcel constructor must read
     * them in the same order. id is unboxed here, so it has to be non-null.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeLong(id);
        out.writeString(name);
        out.writeString(englishName);
    }

    private CarBrand(Parcel in)
    {
        id = in.readLong();
        name = in.readString();
        englishName = in.readString();
    }
}
