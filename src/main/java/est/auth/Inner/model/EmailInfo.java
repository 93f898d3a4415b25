/*
 * Gson-mapped e-mail of a person. AuthClientImpl.getEmail picks the one marked default, else the
 * first, and isVerified and isDefault come straight from the server's flags.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailInfo {
    @Expose
    @SerializedName("email")
    private String address;
    @Expose
    @SerializedName("is_default")
    private boolean isDefault;
    @Expose
    @SerializedName("is_verified")
    private boolean isVerified;

    public String getAddress() {
        return address;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isVerified() {
        return isVerified;
    }
}
