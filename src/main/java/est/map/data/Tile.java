package est.map.data;

/**
 * Address of one 256-pixel map tile: zoom level and column/row at that level. Used as a cache key.
 */
public class Tile {

	public final int zoom;
	public final int x;
	public final int y;

	public Tile(int zoom, int x, int y) {
		this.zoom = zoom;
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Tile))
			return false;
		Tile t = (Tile) o;
		return t.zoom == zoom && t.x == x && t.y == y;
	}

	@Override
	public int hashCode() {
		return (zoom * 31 + x) * 31 + y;
	}
}
