package app.map.view;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import est.map.data.StreamUtils;
import est.map.data.Tile;
import est.map.projection.TileSource;
import est.map.tileprovider.TileProvider;

/**
 * Overlay that draws background tiles, starting at the center tile and
 * expanding outwards.
 */
public class TileOverlay extends Overlay {
	/**
	 * Tile that contains top left corner of the view.
	 * Zoom level is lower than current by zoomOffset
	 */
	protected final Point topLeft = new Point();
	/**
	 * Tile that contains bottom right corner of the view.
	 * Zoom level is lower than current by zoomOffset
	 */
	protected final Point bottomRight = new Point();
	int zoomOffset;
	TileProvider provider;

	/**
	 * Create an overlay that draws tiles as map background.
	 * 
	 * @param provider tile provider to use
	 * 
	 * @param zoomOffset number of zoom levels below the current one to draw tiles from
	 */
	public TileOverlay(TileProvider provider, int zoomOffset) {
		this.provider = provider;
		this.zoomOffset = zoomOffset;
	}

	@Override
	public void drawOverlay(Canvas canvas, MapViewState state) {
		// Only overlays with a zoom offset check the cache. When the area is cached, drawTile
		// draws nothing.
		boolean isAreaCached = zoomOffset > 0 && provider.isAreaCached(
			state.startGeo, state.endGeo, state.zoomLevel);

		// Visible corners in world pixels at the coarser level zoomLevel - zoomOffset.
		PointF start = provider.tileSource.toWorldPixel(state.startGeo.getLongitude(),
			state.startGeo.getLatitude(), (state.zoomLevel - zoomOffset), null);
		PointF end = provider.tileSource.toWorldPixel(state.endGeo.getLongitude(),
			state.endGeo.getLatitude(), (state.zoomLevel - zoomOffset), null);
		
		provider.tileSource.toTile((int)start.x, (int)start.y, topLeft);
		provider.tileSource.toTile((int)end.x, (int)end.y, bottomRight);

		// Tile indices wrap by 2^level at the drawn level zoomLevel - zoomOffset.
		int zoom = 1 << (state.zoomLevel - zoomOffset);

		// Example: tiles x 3..5 and y 7..8 give 3 × 2 = 6.
		int count = (bottomRight.x - topLeft.x + 1) * (bottomRight.y - topLeft.y + 1);
		
		provider.setBounds(count, topLeft, bottomRight, state.zoomLevel - zoomOffset);
		/* initially all 0 (unmarked) */
		int[] indices = new int[count];
		int width = (bottomRight.x - topLeft.x + 1);
		int height = (bottomRight.y - topLeft.y + 1);
		int x = width / 2;
		int y = height / 2;
		int baseIndex = y * width + x;
		// The centre tile is drawn first, before the expansion passes.
		indices[baseIndex] = 2;

		drawTile(StreamUtils.wrapIndex(x + topLeft.x, zoom), StreamUtils.wrapIndex(y + topLeft.y, zoom),
			state.zoomLevel - zoomOffset, canvas, (int)start.x, (int)start.y, isAreaCached);

		/* expand around center */
		boolean change = true;
		while (change) {
			change = false;
			for (int y0 = topLeft.y; y0 <= bottomRight.y; y0++)
				for (int x0 = topLeft.x; x0 <= bottomRight.x; x0++) {
					int x1 = x0 - topLeft.x;
					int y1 = y0 - topLeft.y;
					if (indices[y1 * width + x1] != 2
						&& (isMarked(indices, x1 - 1, y1, width, height) || isMarked(indices, x1, y1 - 1, width, height)
							|| isMarked(indices, x1 + 1, y1, width, height) || isMarked(indices, x1, y1 + 1, width, height))) {
						indices[y1 * width + x1] = 1;
						drawTile(StreamUtils.wrapIndex(x0, zoom), StreamUtils.wrapIndex(y0, zoom), state.zoomLevel-zoomOffset, canvas, (int)start.x, (int)start.y, isAreaCached);
						change = true;
					}
				}
			/* make marked markable */
			if (change) {
				for (int i = 0; i < count; i++)
					if (indices[i] == 1)
						indices[i] = 2;
			}
		}
	}

	boolean isMarked(int[] indices, int x, int y, int width, int height) {
		// Cells outside the grid count as unmarked.
		return x < 0 || y < 0 || x >= width || y >= height ? false : indices[y * width + x] == 2;
	}
	
	private final Rect tileRect = new Rect();
	
	/**
	 * Draw a single map tile.
	 */
	void drawTile(int x, int y, int zoom, Canvas canvas, int startX, int startY, boolean cached) {
		Tile tile = new Tile(zoom, x, y);
		// A null drawable, such as a tile not yet loaded, draws nothing.
		Drawable d = provider.getTile(tile);
		
		/* skip if the area is cached */
		if (!cached && d != null) {
			// A coarser tile spans 2^zoomOffset current-level tiles per side. Example: zoomOffset 1 gives size
			// 512, so tile x 3 starts at 1536.
			int scale = 1 << zoomOffset;  
			int size = TileSource.TILE_SIZE * scale;
			x *= size;
			y *= size;
			
			if (d != null) {
				tileRect.set(x, y, x + size, y + size);
				// start is at the coarse level. Multiplying by scale moves it to current-level
				// pixels, so the view's top-left lands at buffer origin.
				tileRect.offset(-startX * scale, -startY * scale);
				d.setBounds(tileRect);
				d.draw(canvas);
			}
		}
	}
}
