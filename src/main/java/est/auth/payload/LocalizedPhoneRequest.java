/*
 * Phone, country id and language id for Gson to write as JSON; callers fill it through setters
 * only.
 */
package est.auth.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of PUT auth/persons/phones.
 */
public class LocalizedPhoneRequest {
    /**
     * Named language in Java but sent as language_id. As an int primitive, it goes out as 0 when
     * never set.
     */
    @Expose
    @SerializedName("language_id")
    private int language;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("country_id")
    private long countryId;

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }
}
