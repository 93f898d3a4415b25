/*
 * Holds a map row. It finds the MapView and starts its lifecycle immediately; the GoogleMap
 * reference starts null and is not assigned here.
 */
package est.auth.Media.adapter;

import android.view.View;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.MapView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class MapViewHolder extends ThumbnailViewHolder {

    public MapView mapView;
    public GoogleMap map = null;

    public MapViewHolder(View itemView, TypefaceProvider typefaceProvider) {
        super(itemView);
        mapView = itemView.findViewById(R.id.mapView);

        // MapView needs its lifecycle forwarded; null means there is no saved state to restore.
        mapView.onCreate(null);
    }
}
