/*
 * Adds a PersonFind object, read from the payload key, to the status and message inherited from
 * BaseResponse.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.PersonFind;

public class PersonFindResponse extends BaseResponse {
    @Expose
    @SerializedName("payload")
    private PersonFind payload;

    public PersonFind getPayload() {
        return payload;
    }
}
