package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Part of a receipt (CheckDetails); nothing in the app reads its fields yet.
 */
public class Options implements Parcelable {

    public static final Parcelable.Creator<Options> CREATOR = new Parcelable.Creator<Options>() {
        public Options createFromParcel(Parcel in) {
            return new Options();
        }

        public Options[] newArray(int size) {
            return new Options[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }
}
