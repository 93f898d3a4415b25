package com.google.android.libraries.maps;

import com.google.android.libraries.maps.model.CameraPosition;

/** Stand-in for the Maps SDK's CameraUpdateFactory (see MapView). */
public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
