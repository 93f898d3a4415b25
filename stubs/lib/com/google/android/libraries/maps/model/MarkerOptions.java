/*
 * Only getTitle reads back; the SDK also returns position and snippet.
 */
package com.google.android.libraries.maps.model;

/** Stand-in for the Maps SDK's MarkerOptions (see com.google.android.libraries.maps.MapView). */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
