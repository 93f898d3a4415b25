/*
 * Gson model for a phone number and its numeric country identifier, read from the "phone_number"
 * and "country_id" keys and exposed through read-only getters.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhoneCountryInfo {

    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;

    @Expose
    @SerializedName("country_id")
    private long countryId;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getCountryId() {
        return countryId;
    }
}
