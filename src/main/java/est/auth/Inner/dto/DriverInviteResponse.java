/*
 * Adds a DriverInvite object, read from the payload key, to the status and message inherited from
 * BaseResponse.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.DriverInvite;

public class DriverInviteResponse extends BaseResponse {
    @Expose
    @SerializedName("payload")
    private DriverInvite payload;

    public DriverInvite getPayload() {
        return payload;
    }
}
