package est.map.projection;

import est.map.data.Tile;

/**
 * Spherical Mercator with TMS tile numbering: tile rows count from the south.
 */
public class TileProjection extends SphericalProjection {

	@Override
	public String getTileUrl(String template, Tile tile) {
		return super.getTileUrl(template, new Tile(tile.zoom, tile.x, (1 << tile.zoom) - 1 - tile.y));
	}
}
