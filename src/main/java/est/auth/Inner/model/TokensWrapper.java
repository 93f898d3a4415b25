/*
 * Gson envelope for a response that nests the token pair under a "tokens" key.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokensWrapper {
    @Expose
    @SerializedName("tokens")
    private Tokens tokens;

    public Tokens getTokens() {
        return tokens;
    }
}
