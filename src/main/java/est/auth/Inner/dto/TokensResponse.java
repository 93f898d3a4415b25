/*
 * Adds a Tokens object, read from the payload key, to the status and message inherited from
 * BaseResponse.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Inner.model.Tokens;

public class TokensResponse extends BaseResponse {
    @Expose
    @SerializedName("payload")
    private Tokens payload;

    public Tokens getPayload() {
        return payload;
    }
}
