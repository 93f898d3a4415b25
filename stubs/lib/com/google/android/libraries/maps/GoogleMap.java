package com.google.android.libraries.maps;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Maps SDK's GoogleMap (see MapView): keeps the markers and the camera and
 * writes them into the MapView's text. Only the members the app calls.
 */
public class GoogleMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition camera;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public static class UiSettings {
        public void setMapToolbarEnabled(boolean enabled) {
        }

        public void setZoomControlsEnabled(boolean enabled) {
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Does nothing here, unlike the Maps SDK, where it turns on the my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Gives back the options themselves, unlike the Maps SDK, whose addMarker returns a Marker.
     */
    public Object addMarker(MarkerOptions options) {
        markers.add(options);
        show();
        return options;
    }

    public void clear() {
        markers.clear();
        show();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder();
        if (camera != null) {
            text.append(camera.target.latitude).append(", ").append(camera.target.longitude).append(" z").append(camera.zoom);
        }
        for (MarkerOptions marker : markers) {
            text.append('\n').append(marker.getTitle());
        }
        view.label.setText(text);
    }
}
