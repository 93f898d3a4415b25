/*
 * Gson model of a person found by login, with null-safe getters for id and full name. It passes
 * between Android components by writing itself into the Parcel as one Gson JSON string and parsing
 * that string back.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payload of auth/users/find: who stands behind a login, and whether the account has a password.
 */
public class PersonFind implements Parcelable {

    @Expose
    @SerializedName("person_id")
    private Long personId;
    @Expose
    @SerializedName("full_name")
    private String fullName;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("email")
    private String email;
    /**
     * A primitive long, so a missing country_id reads as 0; setRating writes it.
     */
    @Expose
    @SerializedName("country_id")
    private long countryId;
    @Expose
    @SerializedName("phone_prefix")
    private String phonePrefix;
    @Expose
    @SerializedName("avatar_url")
    private String avatarUrl;
    @Expose
    @SerializedName("is_registered")
    private boolean registered;

    public static final Parcelable.Creator<PersonFind> CREATOR = new Parcelable.Creator<PersonFind>() {
        public PersonFind createFromParcel(Parcel in) {
            // Parses the string written by writeToParcel; a plain Gson instance ignores @Expose,
            // so every non-transient instance field takes part in the round trip, annotated or
            // not.
            return new Gson().fromJson(in.readString(), PersonFind.class);
        }

        public PersonFind[] newArray(int size) {
            return new PersonFind[size];
        }
    };

    public long getId() {
        // Unboxes the id, giving 0 when the JSON had no person_id; getPersonId keeps the null.
        return personId == null ? 0L : personId;
    }

    public Long getPersonId() {
        return personId;
    }

    public String getFullName() {
        // Returns an empty string instead of null, so callers can use the name without a null
        // check.
        return fullName == null ? "" : fullName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getCountryId() {
        return countryId;
    }

    /**
     * Sets the country id (LoginEmailFragment's name for it).
     */
    public void setRating(long countryId) {
        this.countryId = countryId;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    /**
     * Sets the dialling code (LoginEmailFragment's name for it).
     */
    public void setAddress(String phonePrefix) {
        this.phonePrefix = phonePrefix;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isRegistered() {
        return registered;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Serializing through Gson frees this method from field ordering, unlike the other Parcel
        // models; a new field is carried along without changes here.
        out.writeString(new Gson().toJson(this));
    }
}
