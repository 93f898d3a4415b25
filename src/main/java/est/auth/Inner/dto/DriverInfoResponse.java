/*
 * Adds a DriverInfo object, read from the payload key, to the status and message inherited from
 * BaseResponse.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Inner.model.DriverInfo;

public class DriverInfoResponse extends BaseResponse {
    @Expose
    @SerializedName("payload")
    private DriverInfo payload;

    public DriverInfo getPayload() {
        return payload;
    }
}
