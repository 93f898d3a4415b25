/*
 * Holds the sign-up fields that Gson writes as JSON under the snake_case names in @SerializedName.
 * There are only setters, so callers fill the object and nothing reads it back. countryId is a
 * boxed Long, so unlike the primitive ids in the other payloads it can stay null.
 */
package est.auth.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST auth/users/registration.
 */
public class AccountSignupRequest {
    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;
    @Expose
    @SerializedName("country_id")
    private Long countryId;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("password")
    private String password;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
