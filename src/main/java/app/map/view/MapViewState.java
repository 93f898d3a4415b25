package app.map.view;

import est.map.data.GeoPoint;

/**
 * Snapshot of the map state for drawing one frame (MapController.createMapState).
 */
public class MapViewState {

	/** Map centre: longitude, latitude */
	public double centerX, centerY;
	public float zoomFactor;
	public double rotation;
	/** Offset of the render centre in pixels */
	public float pivotX, pivotY;
	/** Carries the tilt in degrees */
	public float minScale;
	/** Tile level drawn */
	public int zoomLevel;
	/** Scale of the tile level to the screen, 2^(zoomFactor - zoomLevel) */
	public float scale;
	public MapController mapView;
	/** Top left and bottom right corners of the drawn area, set while drawing */
	public GeoPoint startGeo, endGeo;

	public void setEndpoints(GeoPoint topLeft, GeoPoint bottomRight) {
		startGeo = topLeft;
		endGeo = bottomRight;
	}
}
