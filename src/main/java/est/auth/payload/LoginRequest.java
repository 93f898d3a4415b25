/*
 * Device id, IMEI, password and phone number, sent as JSON. Device id and IMEI can only be set.
 * Password and phone number also have getters, so callers can read those two back after filling
 * the object.
 */
package est.auth.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sets a password on the account known by device id and IMEI.
 */
public class LoginRequest {
    @Expose
    @SerializedName("device_id")
    private String deviceId;
    @Expose
    @SerializedName("imei")
    private String imei;
    @Expose
    @SerializedName("password")
    private String password;
    /**
     * Serialized under phone_number, the key AccountSignupRequest also uses, unlike the plain
     * phone key of the SMS payloads.
     */
    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
