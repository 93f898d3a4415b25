package est.map.view;

import est.map.projection.MercatorProjection;
import est.map.projection.SphericalProjection;
import est.map.projection.TileSource;

/**
 * Tile sources by the number stored in the "mapSource" setting: 0 OSM, 1 Google, 2 Google
 * Satellite, 3 Yandex, 4 TomTom. The tile provider takes the map setting "tileUrl" (prefs
 * "themap") instead of these URLs when it is set, e.g. for a tile server on this machine.
 */
public class MapSourceFactory {

	public static TileSource create(int source) {
		TileSource result;
		switch (source) {
		case 1:
			result = source(new SphericalProjection(), "Google", "https://mt0.google.com/vt/lyrs=m&x={x}&y={y}&z={z}");
			break;
		case 2:
			result = source(new SphericalProjection(), "Google Satellite", "https://mt0.google.com/vt/lyrs=s&x={x}&y={y}&z={z}");
			break;
		case 3:
			result = source(new MercatorProjection(), "Yandex", "https://core-renderer-tiles.maps.yandex.net/tiles?l=map&x={x}&y={y}&z={z}");
			break;
		case 4:
			result = source(new SphericalProjection(), "TomTom", "https://api.tomtom.com/map/1/tile/basic/main/{z}/{x}/{y}.png");
			break;
		default:
			source = 0;
			result = source(new SphericalProjection(), "OSM", "https://tile.openstreetmap.org/{z}/{x}/{y}.png");
		}
		result.source = source;
		return result;
	}

	static TileSource source(TileSource result, String title, String url) {
		result.title = title;
		result.url = url;
		return result;
	}
}
