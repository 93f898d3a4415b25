/*
 * Gson-mapped pair of access and refresh tokens. isLoggedIn in AuthClientImpl needs a non-empty
 * access token, refreshSession sends the refresh token, and getToken gives the refresh token again
 * as the stored profile's key.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Tokens {
    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * The key a stored profile is found by (the refresh token).
     */
    public String getToken() {
        return refreshToken;
    }
}
