/*
 * Pairs a phone number with a country id for Gson to write as JSON; it is write-only, with setters
 * and no getters.
 */
package est.auth.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the call confirmation request.
 */
public class CountryPhoneRequest {
    @Expose
    @SerializedName("country_id")
    private long countryId;
    @Expose
    @SerializedName("phone")
    private String phone;

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
