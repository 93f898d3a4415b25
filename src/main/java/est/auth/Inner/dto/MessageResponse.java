/*
 * Carries a plain string payload alongside the status and message inherited from BaseResponse.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageResponse extends BaseResponse {
    @Expose
    @SerializedName("payload")
    private String payload;

    public String getPayload() {
        return payload;
    }
}
