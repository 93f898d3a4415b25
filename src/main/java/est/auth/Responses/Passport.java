/*
 * Gson model of a passport with its registration address: eleven fields, each with a getter and a
 * setter, which also passes between Android components as a Parcel. The Parcel constructor and
 * writeToParcel must list the fields in the same order, since a Parcel carries no names.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Passport part of the driver's record (auth/persons/drivers/{id}).
 */
public class Passport implements Parcelable {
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
     * The issue date is kept as the raw JSON string and is not parsed.
     */
    @Expose
    @SerializedName("issue_date")
    private String issueDate;
    @Expose
    @SerializedName("division_code")
    private String divisionCode;
    /**
     * A separate key from division_code; both are read and written as plain strings.
     */
    @Expose
    @SerializedName("code")
    private String code;
    /**
     * A boxed Long, so a missing registration id stays null instead of becoming 0.
     */
    @Expose
    @SerializedName("registration_id")
    private Long registrationId;
    /**
     * City, street, house and flat make up the registration address, each kept as free text.
     */
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("street")
    private String street;
    @Expose
    @SerializedName("house")
    private String house;
    @Expose
    @SerializedName("flat")
    private String flat;


    /**
     * Declared because the Parcel constructor removes the implicit no-argument one; every field
     * starts null.
     */
    public Passport() {
    }

    protected Passport(Parcel in) {
        // Reads series through code as strings, then the registration id, then the four address
        // strings, matching writeToParcel line for line.
        series = in.readString();
        number = in.readString();
        issuer = in.readString();
        issueDate = in.readString();
        divisionCode = in.readString();
        code = in.readString();
        // readValue pairs with writeValue in writeToParcel and returns null when null was written,
        // which readLong could not express.
        registrationId = (Long) in.readValue(Long.class.getClassLoader());
        city = in.readString();
        street = in.readString();
        house = in.readString();
        flat = in.readString();
    }

    public static final Parcelable.Creator<Passport> CREATOR = new Parcelable.Creator<Passport>() {
        @Override
        public Passport createFromParcel(Parcel in) {
            return new Passport(in);
        }

        @Override
        public Passport[] newArray(int size) {
            return new Passport[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(series);
        out.writeString(number);
        out.writeString(issuer);
        out.writeString(issueDate);
        out.writeString(divisionCode);
        out.writeString(code);
        // writeValue tags the value with its type, so a null id is written as null; switching to
        // writeLong would also require changing the read side.
        out.writeValue(registrationId);
        out.writeString(city);
        out.writeString(street);
        out.writeString(house);
        out.writeString(flat);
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

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getDivisionCode() {
        return divisionCode;
    }

    public void setDivisionCode(String divisionCode) {
        this.divisionCode = divisionCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(Long registrationId) {
        this.registrationId = registrationId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getFlat() {
        return flat;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }
}
