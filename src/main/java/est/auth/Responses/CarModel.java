/*
 * Holds one car model as parsed by Gson, linked to its model line through modelLineId, and carries
 * it between Android components as a Parcelable. nameTypeId is parsed and parcelled but has no
 * getter.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarModel implements Parcelable {

    @SerializedName("id_car_model_line")
    @Expose
    private Long modelLineId;
    @SerializedName("car_model_name")
    @Expose
    private String name;
    @SerializedName("id_car_model")
    @Expose
    private Long modelId;
    @SerializedName("id_car_name_type")
    @Expose
    private Long nameTypeId;

    /**
     * Gson creates instances through this constructor and then sets the fields by reflection.
     */
    public CarModel() {
    }

    public Long getModelLineId() {
        return modelLineId;
    }

    public String getName() {
        return name;
    }

    public Long getModelId() {
        return modelId;
    }

    public static final Parcelable.Creator<CarModel> CREATOR =
            new Parcelable.Creator<CarModel>()
            {
                public CarModel createFromParcel(Parcel in) {
                    return new CarModel(in);
                }

                public CarModel[] newArray(int size) {
                    return new CarModel[size];
                }
            };

    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the private Parcel constructor below. Each of the three Long ids
     * is unboxed by writeLong, so all of them must be non-null.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeLong(modelLineId);
        out.writeString(name);
        out.writeLong(modelId);
        out.writeLong(nameTypeId);
    }

    private CarModel(Parcel in)
    {
        modelLineId = in.readLong();
        name = in.readString();
        modelId = in.readLong();
        nameTypeId = in.readLong();
    }
}
