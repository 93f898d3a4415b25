/*
 * Carries an order address, a name with its latitude and longitude, through a Parcel so it can be
 * handed between screens and on to an external navigator. writeToParcel and CREATOR must keep the
 * same field order.
 */
package est.driver.utils.externalNavigation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Адрес заказа, который можно передать во внешний навигатор
 */
public class NavigationAddress implements Parcelable {
    private final String name;
    /**
     * Boxed coordinates; they are unboxed when written to the Parcel.
     */
    private final Double latitude;
    private final Double longitude;

    public NavigationAddress(String name, Double latitude, Double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written as name, latitude, longitude; createFromParcel reads in that order, so changing one
     * side alone swaps or corrupts the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<NavigationAddress> CREATOR = new Creator<NavigationAddress>() {
        @Override
        public NavigationAddress createFromParcel(Parcel in) {
            // Parcel reads happen in argument order, left to right, matching the order written
            // above.
            return new NavigationAddress(in.readString(), in.readDouble(), in.readDouble());
        }

        @Override
        public NavigationAddress[] newArray(int size) {
            return new NavigationAddress[size];
        }
    };
}
