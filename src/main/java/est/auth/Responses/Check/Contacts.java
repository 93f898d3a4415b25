package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Part of a receipt (CheckDetails); nothing in the app reads its fields yet.
 */
public class Contacts implements Parcelable {

    public static final Parcelable.Creator<Contacts> CREATOR = new Parcelable.Creator<Contacts>() {
        public Contacts createFromParcel(Parcel in) {
            return new Contacts();
        }

        public Contacts[] newArray(int size) {
            return new Contacts[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }
}
