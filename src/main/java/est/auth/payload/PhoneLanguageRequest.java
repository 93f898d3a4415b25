/*
 * Phone and language id, sent as JSON through setters only. languageId is an int primitive, so it
 * goes out as 0 unless set.
 */
package est.auth.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the SMS code request.
 */
public class PhoneLanguageRequest {
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("language_id")
    private int languageId;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }
}
