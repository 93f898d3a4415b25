/*
 * Carries a token refresh request body: an action string and the refresh token, which Gson writes
 * under action and refresh_token.
 */
package est.auth.Media.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenRefresh {

    @SerializedName("action") @Expose private String action;
    @SerializedName("refresh_token") @Expose private String refreshToken;

    public TokenRefresh(String action, String refreshToken) {
        super();
        this.action = action;
        this.refreshToken = refreshToken;
    }

}
