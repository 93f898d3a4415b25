/*
 * Adds to the inherited status and message a list of Organization read from the payload key; null
 * when that key is missing.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.Organization;

import java.util.ArrayList;

public class OrganizationsResponse extends BaseResponse {
    @Expose
    @SerializedName("payload")
    private ArrayList<Organization> payload;

    public ArrayList<Organization> getPayload() {
        return payload;
    }
}
