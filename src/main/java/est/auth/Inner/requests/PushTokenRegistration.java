/*
 * Holds the push token and role that registerPushToken sends as a request body; Gson writes them
 * under the names token and role.
 */
package est.auth.Inner.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST pusher/apps/register.
 */
public class PushTokenRegistration {
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("role")
    private String role;

    public void setToken(String token) {
        this.token = token;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
