/*
 * Adds a CallConfirmationPhone payload, read from the JSON key payload, to the status and message
 * inherited from BaseResponse.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Inner.model.CallConfirmationPhone;

public class CallConfirmationResponse extends BaseResponse {
    @Expose
    @SerializedName("payload")
    private CallConfirmationPhone payload;

    public CallConfirmationPhone getPayload() {
        return payload;
    }
}
