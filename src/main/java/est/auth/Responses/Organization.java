/*
 * Gson model of a taxi organisation with its id, its name, the driver's callsign there and whether
 * the driver is connected, which also passes between Android components as a Parcel.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One taxi organisation the driver may work for (payload of auth/persons/drivers/organizations).
 */
public class Organization implements Parcelable {
    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("organization_name")
    private String organizationName;
    @Expose
    @SerializedName("driver_callsign")
    private String driverCallsign;
    /**
     * Filled from the JSON key is_connected; isConnected returns it.
     */
    @Expose
    @SerializedName("is_connected")
    private boolean connected;

    public static final Parcelable.Creator<Organization> CREATOR = new Parcelable.Creator<Organization>() {
        public Organization createFromParcel(Parcel in) {
            // Built with the implicit no-argument constructor, then filled in the order
            // writeToParcel writes: id, name, callsign, flag.
            Organization organization = new Organization();
            organization.id = in.readLong();
            organization.organizationName = in.readString();
            organization.driverCallsign = in.readString();
            // The flag travels as an int, 1 for true and 0 for false; any nonzero value reads back
            // as true.
            organization.connected = in.readInt() != 0;
            return organization;
        }

        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };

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

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(organizationName);
        out.writeString(driverCallsign);
        out.writeInt(connected ? 1 : 0);
    }
}
