/*
 * Holds one car model line as parsed by Gson, tied to its brand through brandId, and carries it
 * between Android components as a Parcelable.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarModelLine implements Parcelable {

    @SerializedName("id_car_brand")
    @Expose
    private Long brandId;
    @SerializedName("car_model_line_name")
    @Expose
    private String name;
    @SerializedName("id_car_model_line")
    @Expose
    private Long modelLineId;

    /**
     * Gson fills the fields by reflection after calling this constructor.
     */
    public CarModelLine() {
    }

    public Long getBrandId() {
        return brandId;
    }

    public String getName() {
        return name;
    }

    public Long getModelLineId() {
        return modelLineId;
    }

    public static final Parcelable.Creator<CarModelLine> CREATOR =
            new Parcelable.Creator<CarModelLine>()
            {
                public CarModelLine createFromParcel(Parcel in) {
                    return new CarModelLine(in);
                }

                public CarModelLine[] newArray(int size) {
                    return new CarModelLine[size];
                }
            };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes brandId, name and modelLineId in the order the private constructor reads them. Both
     * ids are unboxed, so they must be set before parcelling.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeLong(brandId);
        out.writeString(name);
        out.writeLong(modelLineId);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    private CarModelLine(Parcel in)
    {
        brandId = in.readLong();
        name = in.readString();
        modelLineId = in.readLong();
    }
}
