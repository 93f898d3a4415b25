/*
 * Gson model of a driver licence with six string fields, each with a setter, which also passes
 * between Android components as a Parcel.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Driver licence part of the driver's record (auth/persons/drivers/{id}).
 */
public class DriverLicense implements Parcelable {
    @Expose
    @SerializedName("series")
    private String series;
    @Expose
    @SerializedName("number")
    private String number;
    @Expose
    @SerializedName("issuer")
    private String issuer;
    /**
     * Dates are kept as the raw strings from JSON; nothing here parses or checks them.
     */
    @Expose
    @SerializedName("start_date")
    private String startDate;
    @Expose
    @SerializedName("end_date")
    private String endDate;
    /**
     * Categories arrive as one string, not as a list.
     */
    @Expose
    @SerializedName("categories")
    private String categories;


    /**
     * Declared because adding the Parcel constructor removes the implicit no-argument one; it
     * leaves every field null.
     */
    public DriverLicense() {
    }

    protected DriverLicense(Parcel in) {
        // Reads the six strings in exactly the order writeToParcel writes them, series first and
        // categories last; a Parcel has no field names, so reordering either side without the
        // other mixes values.
        series = in.readString();
        number = in.readString();
        issuer = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        categories = in.readString();
    }

    public static final Parcelable.Creator<DriverLicense> CREATOR = new Parcelable.Creator<DriverLicense>() {
        @Override
        public DriverLicense createFromParcel(Parcel in) {
            return new DriverLicense(in);
        }

        @Override
        public DriverLicense[] newArray(int size) {
            return new DriverLicense[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts null, so fields missing from the JSON come back as null after the
        // round trip.
        out.writeString(series);
        out.writeString(number);
        out.writeString(issuer);
        out.writeString(startDate);
        out.writeString(endDate);
        out.writeString(categories);
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }
}
