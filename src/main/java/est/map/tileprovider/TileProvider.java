package est.map.tileprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import est.map.data.GeoPoint;
import est.map.data.MapStorage;
import est.map.data.Tile;
import est.map.projection.TileSource;

/**
 * Supplies tile images: from memory, else loaded on a background thread from the disk cache
 * (MapStorage) or, unless the source is in cache-only mode, from the tile server (then saved to
 * disk). A finished load posts a message to the handler so the map redraws.
 */
public class TileProvider {

	public TileSource tileSource;
	Context context;
	Handler onTileLoaded;
	int zoom;
	/** At least the visible tiles of both overlays stay in memory. */
	int capacity = 64;
	final LinkedHashMap<Tile, Drawable> tiles = new LinkedHashMap<Tile, Drawable>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Tile, Drawable> eldest) {
			return size() > capacity;
		}
	};
	final HashSet<Tile> pending = new HashSet<Tile>();
	/** One loader thread, ended after 30 s without work so a closed map leaves no thread behind. */
	final ExecutorService loader = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
		new LinkedBlockingQueue<Runnable>());

	public TileProvider(Context context, TileSource tileSource, Handler onTileLoaded) {
		this.context = context;
		this.tileSource = tileSource;
		this.onTileLoaded = onTileLoaded;
		MapStorage.init(context);
	}

	public synchronized void setTileSource(TileSource tileSource) {
		this.tileSource = tileSource;
		tiles.clear();
		pending.clear();
	}

	public synchronized void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public synchronized void setBounds(int count, Point topLeft, Point bottomRight, int zoom) {
		if (count * 3 > capacity)
			capacity = count * 3;
	}

	/** True when every tile of the area at the zoom level is in memory. */
	public synchronized boolean isAreaCached(GeoPoint start, GeoPoint end, int zoomLevel) {
		PointF a = tileSource.toWorldPixel(start.getLongitude(), start.getLatitude(), zoomLevel, null);
		PointF b = tileSource.toWorldPixel(end.getLongitude(), end.getLatitude(), zoomLevel, null);
		Point tl = new Point(), br = new Point();
		tileSource.toTile((int) a.x, (int) a.y, tl);
		tileSource.toTile((int) b.x, (int) b.y, br);
		int n = 1 << zoomLevel;
		for (int y = tl.y; y <= br.y; y++)
			for (int x = tl.x; x <= br.x; x++)
				if (!tiles.containsKey(new Tile(zoomLevel, ((x % n) + n) % n, ((y % n) + n) % n)))
					return false;
		return true;
	}

	/** The tile's image, or null while it is loading or when it can't be had. */
	public synchronized Drawable getTile(final Tile tile) {
		Drawable d = tiles.get(tile);
		if (d == null && pending.add(tile)) {
			final TileSource source = tileSource;
			loader.execute(new Runnable() {
				@Override
				public void run() {
					load(source, tile);
				}
			});
		}
		return d;
	}

	void load(TileSource source, Tile tile) {
		Bitmap bitmap = null;
		// Tiles of a level the map has left are dropped unloaded.
		boolean wanted;
		synchronized (this) {
			wanted = source == tileSource && tile.zoom <= zoom && tile.zoom >= zoom - 1;
		}
		if (wanted) {
			File file = MapStorage.tileFile(source, tile);
			if (!file.exists() && source.cacheMode != 2)
				download(source, tile, file);
			if (file.exists())
				bitmap = BitmapFactory.decodeFile(file.getPath());
		}
		synchronized (this) {
			if (source != tileSource)
				return;
			pending.remove(tile);
			if (bitmap == null)
				return;
			tiles.put(tile, new BitmapDrawable(context.getResources(), bitmap));
		}
		onTileLoaded.sendEmptyMessage(0);
	}

	void download(TileSource source, Tile tile, File file) {
		String template = context.getSharedPreferences("themap", 0).getString("tileUrl", source.url);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(source.getTileUrl(template, tile)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return;
			}
			file.getParentFile().mkdirs();
			File part = new File(file.getPath() + ".part");
			InputStream in = conn.getInputStream();
			OutputStream out = null;
			try {
				out = new FileOutputStream(part);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; )
					out.write(buf, 0, n);
			}
			finally {
				try {
					if (out != null)
						out.close();
				}
				finally {
					in.close();
					conn.disconnect();
				}
			}
			part.renameTo(file);
		}
		catch (Exception e) {
			Log.w("TileProvider", "tile " + tile.zoom + "/" + tile.x + "/" + tile.y + ": " + e);
		}
	}
}
