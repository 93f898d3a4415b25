/*
 * Phone, recovery code, new password and person id, sent as JSON and filled through setters only.
 */
package est.auth.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sets a new password with the recovery code sent by SMS.
 */
public class PasswordResetRequest {
    @Expose
    @SerializedName("phone")
    private String phone;
    /**
     * The Java field is code but the JSON key is recovery_key. Renaming the field leaves the JSON
     * unchanged, while editing the annotation changes the key that is written.
     */
    @Expose
    @SerializedName("recovery_key")
    private String code;
    @Expose
    @SerializedName("new_password")
    private String newPassword;
    @Expose
    @SerializedName("person_id")
    private long personId;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }
}
