/*
 * Extends BaseResponse with a list of CheckDetails read from the payload key; the list stays null
 * if that key is missing.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.Check.CheckDetails;

import java.util.List;

public class ChecksResponse extends BaseResponse {
    @Expose
    @SerializedName("payload")
    private List<CheckDetails> payload = null;

    public List<CheckDetails> getPayload() {
        return payload;
    }
}
