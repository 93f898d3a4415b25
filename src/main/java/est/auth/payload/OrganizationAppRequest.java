/*
 * Names an organisation by numeric id and an application by its acronym string, both sent as JSON
 * through setters only. organizationId is a primitive, so an unset one goes out as 0.
 */
package est.auth.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrganizationAppRequest {
    @Expose
    @SerializedName("organization_id")
    private long organizationId;
    @Expose
    @SerializedName("application_acronym")
    private String applicationAcronym;

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setApplicationAcronym(String applicationAcronym) {
        this.applicationAcronym = applicationAcronym;
    }
}
