/*
 * Adds a TokensWrapper object, read from the payload key, to the status and message inherited from
 * BaseResponse.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Inner.model.TokensWrapper;

public class TokensWrapperResponse extends BaseResponse {
    @Expose
    @SerializedName("payload")
    private TokensWrapper payload;

    public TokensWrapper getPayload() {
        return payload;
    }
}
