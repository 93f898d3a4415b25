/*
 * Gson model of the answer to an organisation invite, giving the driver id and the organisation
 * id; both are primitive longs, so a missing key leaves 0.
 */
package est.auth.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to an invitation into an organisation.
 */
public class DriverInvite {
    @Expose
    @SerializedName("driver_id")
    private long driverId;
    @Expose
    @SerializedName("organization_id")
    private long organizationId;

    public long getDriverId() {
        return driverId;
    }

    public long getOrganizationId() {
        return organizationId;
    }
}
