/*
 * Adds a PersonId object, read from the payload key, to the status and message inherited from
 * BaseResponse.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Inner.model.PersonId;

public class PersonIdResponse extends BaseResponse {
    @Expose
    @SerializedName("payload")
    private PersonId payload;

    public PersonId getPayload() {
        return payload;
    }
}
