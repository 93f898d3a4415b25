/*
 * Holds the check's totals as three nullable Doubles from JSON and passes them through a Parcel,
 * writing and reading them in one fixed order: summary, ecash, withoutNds.
 */
package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TotalSum implements Parcelable {
    public static final Creator<TotalSum> CREATOR = new Creator<TotalSum>() {
        @Override
        public TotalSum createFromParcel(Parcel source) {
            return new TotalSum(source);
        }

        @Override
        public TotalSum[] newArray(int size) {
            return new TotalSum[size];
        }
    };
    @SerializedName("summary")
    @Expose
    private Double summary;
    @SerializedName("ecash")
    @Expose
    private Double ecash;
    @SerializedName("without_nds")
    @Expose
    private Double withoutNds;

    public Double getSummary() {
        return summary;
    }

    public Double getEcash() {
        return ecash;
    }

    public Double getWithoutNds() {
        return withoutNds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each number, so a total missing from the JSON and written here as null
        // reads back as null rather than 0.0.
        dest.writeValue(this.summary);
        dest.writeValue(this.ecash);
        dest.writeValue(this.withoutNds);
    }

    private TotalSum(Parcel parcel) {
        // The three reads follow the write order above; a new field has to be added at the same
        // position in both methods.
        this.summary = (Double) parcel.readValue(Double.class.getClassLoader());
        this.ecash = (Double) parcel.readValue(Double.class.getClassLoader());
        this.withoutNds = (Double) parcel.readValue(Double.class.getClassLoader());
    }
}
