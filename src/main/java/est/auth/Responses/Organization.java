package est.auth.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One taxi organisation the driver may work for (payload of auth/persons/drivers/organizations).
 */
public class Organization {
    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("organization_name")
    private String organizationName;
    @Expose
    @SerializedName("driver_callsign")
    private String driverCallsign;
    @Expose
    @SerializedName("is_connected")
    private boolean connected;

    public long getId() {
        return id;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getDriverCallsign() {
        return driverCallsign;
    }

    public boolean isConnected() {
        return connected;
    }
}
