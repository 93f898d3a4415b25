package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Part of a receipt (CheckDetails); nothing in the app reads its fields yet.
 */
public class OrganizationInfo implements Parcelable {

    public static final Parcelable.Creator<OrganizationInfo> CREATOR = new Parcelable.Creator<OrganizationInfo>() {
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo();
        }

        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }
}
