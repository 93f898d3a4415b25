package com.google.android.libraries.maps.model;

/** Stand-in for the Maps SDK's LatLng (see com.google.android.libraries.maps.MapView). */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
