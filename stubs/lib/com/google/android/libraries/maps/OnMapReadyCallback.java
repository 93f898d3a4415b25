package com.google.android.libraries.maps;

/** Stand-in for the Maps SDK's callback (see MapView). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
