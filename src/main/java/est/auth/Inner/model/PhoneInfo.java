/*
 * Gson model for one phone entry: the number, its numeric country identifier, and two flags saying
 * whether it is the default number and whether it has been verified. Each field is filled from its
 * snake_case JSON key and exposed through a read-only getter.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhoneInfo {

    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;

    @Expose
    @SerializedName("is_default")
    private boolean isDefault;

    @Expose
    @SerializedName("is_verified")
    private boolean isVerified;

    @Expose
    @SerializedName("country_id")
    private long countryId;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Boolean getters use the is-prefix form, so this reads the "is_default" value directly.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public long getCountryId() {
        return countryId;
    }
}
