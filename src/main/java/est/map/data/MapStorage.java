package est.map.data;

import android.content.Context;

import java.io.File;

import est.map.projection.TileSource;

/**
 * Map files on the device: the downloaded tiles and the offline cache regions ("cash<source>").
 */
public class MapStorage {

	/** Root folder of the map files; set by init. */
	public static File rootPath;

	/** Sets the root to the app's external files folder, or its internal one when there is none. */
	public static void init(Context context) {
		if (rootPath != null)
			return;
		File dir = context.getExternalFilesDir(null);
		rootPath = new File(dir != null ? dir : context.getFilesDir(), "map");
	}

	/** Disk file of a tile of the given source: tiles<source>/z/x/y.png. */
	public static File tileFile(TileSource source, Tile tile) {
		return new File(rootPath, "tiles" + source.source + "/" + tile.zoom + "/" + tile.x + "/" + tile.y + ".png");
	}
}
