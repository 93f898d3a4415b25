/*
 * Adds a PersonInfo object, read from the payload key, to the status and message inherited from
 * BaseResponse.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Inner.model.PersonInfo;

public class PersonInfoResponse extends BaseResponse {
    @Expose
    @SerializedName("payload")
    private PersonInfo payload;

    public PersonInfo getPayload() {
        return payload;
    }
}
