/*
 * Adds a PhoneCountryInfo object, read from the payload key, to the status and message inherited
 * from BaseResponse.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Inner.model.PhoneCountryInfo;

public class PhoneCountryInfoResponse extends BaseResponse {
    @Expose
    @SerializedName("payload")
    private PhoneCountryInfo payload;

    public PhoneCountryInfo getPayload() {
        return payload;
    }
}
