/*
 * Holds the session token that Gson reads from the JSON field session_token.
 */
package est.auth.Media.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Session {

    @SerializedName("session_token") @Expose private String token;

    public String getToken() {
        return token;
    }

}
