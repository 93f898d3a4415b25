/*
 * Phone, email and password, written as JSON under their @SerializedName keys, plus one field kept
 * only in memory.
 */
package est.auth.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST auth/users/login. extraInfo (a referral code) is not sent; AuthSession uses it
 * after the login.
 */
public class RegisterRequest {
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("password")
    private String password;
    private transient String extraInfo;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Writes the same phone field as setPhone, so whichever of the two is called last decides the
     * value sent.
     */
    public void setPhoneNumber(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
