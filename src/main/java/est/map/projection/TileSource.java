package est.map.projection;

import android.graphics.Point;
import android.graphics.PointF;

import est.map.data.GeoPoint;
import est.map.data.Tile;

/**
 * A tile source: the projection between longitude/latitude and world pixels (a square world of
 * 256 * 2^level pixels per side, origin top left) and the source's tile URL. Subclasses give the
 * projection.
 */
public abstract class TileSource {

	public static int minZoom = 2;
	/** Deepest tile level; the map zooms up to two levels further by scaling these tiles. */
	public static int maxZoom = 18;

	public static final int TILE_SIZE = 256;

	/** Source number (MapSourceFactory); names the tile folder on disk. */
	public int source;
	public String title;
	/** URL template with {z}, {x} and {y}. */
	public String url;
	/** 1 loads tiles missing on disk from the server, 2 uses only the tiles on disk. */
	public int cacheMode = 1;

	/** Projected latitude as a fraction of the world square from its top (north) edge. */
	protected abstract double projectY(double latitude);

	/** Inverse of projectY. */
	protected abstract double unprojectY(double y);

	/** World pixel of a position at the tile level of the given zoom. */
	public PointF toWorldPixel(double longitude, double latitude, float zoom, PointF out) {
		if (out == null)
			out = new PointF();
		int size = worldSize(zoom);
		out.x = (float) ((longitude + 180) / 360 * size);
		out.y = (float) (projectY(latitude) * size);
		return out;
	}

	/** Position of a world pixel at the tile level of the given zoom. */
	public GeoPoint toGeo(float x, float y, float zoom, GeoPoint out) {
		if (out == null)
			out = new GeoPoint(0, 0);
		int size = worldSize(zoom);
		out.set((double) x / size * 360 - 180, unprojectY((double) y / size));
		return out;
	}

	/** Tile that holds a world pixel. */
	public void toTile(int px, int py, Point out) {
		out.set(Math.floorDiv(px, TILE_SIZE), Math.floorDiv(py, TILE_SIZE));
	}

	/** Tile level drawn at a zoom: the whole part, at most maxZoom. */
	public int toZoomLevel(float zoom) {
		return Math.min((int) Math.floor(zoom), maxZoom);
	}

	/** URL of a tile from a template with {z}, {x} and {y}. */
	public String getTileUrl(String template, Tile tile) {
		return template.replace("{z}", Integer.toString(tile.zoom))
			.replace("{x}", Integer.toString(tile.x))
			.replace("{y}", Integer.toString(tile.y));
	}

	int worldSize(float zoom) {
		return TILE_SIZE << toZoomLevel(zoom);
	}
}
