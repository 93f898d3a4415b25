/*
 * Holds one check as Gson reads it from JSON, with each field bound to its snake_case key by
 * @SerializedName, and lets the whole object tree travel through an Android Parcel. The private
 * constructor is reached only through CREATOR and reads fields in exactly the order writeToParcel
 * writes them. Nested objects travel as Parcelables and the item list as a typed list, so each
 * nested class must keep its own read and write methods in step.
 */
package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckDetails implements Parcelable {
    /**
     * Android finds this static field by name to rebuild instances from a Parcel; newArray sizes
     * the arrays that typed array reads fill.
     */
    public static final Creator<CheckDetails> CREATOR = new Creator<CheckDetails>() {
        @Override
        public CheckDetails createFromParcel(Parcel source) {
            return new CheckDetails(source);
        }

        @Override
        public CheckDetails[] newArray(int size) {
            return new CheckDetails[size];
        }
    };
    @SerializedName("organization_info")
    @Expose
    private OrganizationInfo organizationInfo;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("operation")
    @Expose
    private String operation;
    @SerializedName("options")
    @Expose
    private Options options;
    @SerializedName("taxation_type")
    @Expose
    private String taxationType;
    @SerializedName("items")
    @Expose
    private List<CheckItem> items = null;
    @SerializedName("total_sum")
    @Expose
    private TotalSum totalSum;
    @SerializedName("fiscalization_device_info")
    @Expose
    private FiscalizationDeviceInfo fiscalizationDeviceInfo;
    @SerializedName("contacts")
    @Expose
    private Contacts contacts;

    /**
     * Reads must mirror writeToParcel one for one. Swapping two reads of the same kind silently
     * puts a value in the wrong field, and a mismatch of kinds throws off everything read after
     * it. A null written by writeParcelable reads back as null here.
     */
    private CheckDetails(Parcel parcel) {
        this.organizationInfo = parcel.readParcelable(OrganizationInfo.class.getClassLoader());
        this.type = parcel.readString();
        this.operation = parcel.readString();
        this.options = parcel.readParcelable(Options.class.getClassLoader());
        this.taxationType = parcel.readString();
        // readArrayList rebuilds each element with CheckItem's class loader, which lets the parcel
        // find CheckItem.CREATOR; a null list written by writeList reads back as null.
        this.items = parcel.readArrayList(CheckItem.class.getClassLoader());
        this.totalSum = parcel.readParcelable(TotalSum.class.getClassLoader());
        this.fiscalizationDeviceInfo = parcel.readParcelable(FiscalizationDeviceInfo.class.getClassLoader());
        this.contacts = parcel.readParcelable(Contacts.class.getClassLoader());
    }

    public OrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    public String getType() {
        return type;
    }

    public String getOperation() {
        return operation;
    }

    public Options getOptions() {
        return options;
    }

    public String getTaxationType() {
        return taxationType;
    }

    public List<CheckItem> getItems() {
        return items;
    }

    public TotalSum getTotalSum() {
        return totalSum;
    }

    public FiscalizationDeviceInfo getFiscalizationDeviceInfo() {
        return fiscalizationDeviceInfo;
    }

    public Contacts getContacts() {
        return contacts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.organizationInfo, flags);
        dest.writeString(this.type);
        dest.writeString(this.operation);
        dest.writeParcelable(this.options, flags);
        dest.writeString(this.taxationType);
        dest.writeList(this.items);
        dest.writeParcelable(this.totalSum, flags);
        dest.writeParcelable(this.fiscalizationDeviceInfo, flags);
        dest.writeParcelable(this.contacts, flags);
    }
}
