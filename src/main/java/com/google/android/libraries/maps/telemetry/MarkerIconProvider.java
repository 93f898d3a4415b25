/*
 * Lazily creates one default provider using the default marker drawable on first getInstance, and
 * returns that same instance afterwards.
 */
package com.google.android.libraries.maps.telemetry;

import android.graphics.Bitmap;

import com.google.android.libraries.maps.R;

public abstract class MarkerIconProvider {

  private static MarkerIconProvider instance;

  public static MarkerIconProvider getInstance() {
    if (instance == null) {
      instance = new DefaultMarkerIconProvider(R.drawable.maps_default_marker);
    }
    return instance;
  }

  public abstract Bitmap createIcon(MapViewHost host);
}
