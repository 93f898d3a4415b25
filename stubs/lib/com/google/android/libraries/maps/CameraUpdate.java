package com.google.android.libraries.maps;

import com.google.android.libraries.maps.model.CameraPosition;

/** Stand-in for the Maps SDK's camera move (see MapView). */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
