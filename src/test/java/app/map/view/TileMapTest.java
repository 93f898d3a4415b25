/*
 * Two Robolectric tests of tile drawing with native graphics. The first starts a local HTTP tile
 * server and puts a map into a FrameLayout. It then keeps running the main looper and redrawing
 * into a 512×512 bitmap until two pixels show the colour the server gives level-12 tiles, and
 * checks that the tile under one point was written to map storage. The second gives a TileOverlay
 * a provider that only records the tiles it is asked for, and checks how columns wrap across the
 * antimeridian.
 */
package app.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import est.driver.map.MapControllerTest;
import est.map.data.GeoPoint;
import est.map.data.MapStorage;
import est.map.data.Tile;
import est.map.projection.TileSource;
import est.map.tileprovider.TileProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.TileServer;

import static org.robolectric.Shadows.shadowOf;

/** The map screen's engine draws tiles fetched from the stand-in tile server and keeps them on disk. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileMapTest {

    /**
     * Only red, green and blue are compared, and alpha is ignored. The under-9 margin absorbs the
     * rounding of a 5-bit channel, which moves in steps of 8: a red of 0x35 (53) stored as 48
     * still passes with a difference of 5.
     */
    static boolean near(int expected, int actual) {
        // The engine's buffer is RGB 565.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 9
            && Math.abs(Color.green(expected) - Color.green(actual)) < 9
            && Math.abs(Color.blue(expected) - Color.blue(actual)) < 9;
    }

    @Test
    public void drawsTilesFromTheTileServer() throws Exception {
        // Port 0 lets the system pick a free port, and the URL below reads back the real one.
        HttpServer server = TileServer.start(0);
        try {
            FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
            // The later checks expect level-12 tiles on a 512-pixel square, which matches the
            // bitmap and the colour used below.
            est.driver.map.MapController presenter = MapControllerTest.mapIn(root,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/{z}/{x}/{y}.png", 12, 512);
            EstMapView view = (EstMapView) root.getChildAt(0);

            Bitmap screen = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            int level12 = TileServer.colorFor(12);
            // Tiles load in the background; each loaded tile makes the engine redraw.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                view.drawMap(new Canvas(screen), presenter.map.createMapState());
                // The loop requires the corner (5, 5) as well as the centre, so more than the
                // single centre tile must have arrived. It gives up after 200 rounds of 50 ms,
                // about 10 s, and the asserts below then report the pixel in hex.
                if (near(level12, screen.getPixel(256, 256)) && near(level12, screen.getPixel(5, 5)))
                    break;
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Integer.toHexString(screen.getPixel(256, 256)), near(level12, screen.getPixel(256, 256)));
            assertTrue(Integer.toHexString(screen.getPixel(5, 5)), near(level12, screen.getPixel(5, 5)));

            TileSource source = presenter.map.getProjection();
            // Dividing the world pixel by 256 gives the tile column and row; for example, an x of
            // 1234.5 gives column 4.
            PointF px = source.toWorldPixel(37.6173, 55.7558, 12, null);
            // The file's existence shows that the fetched tile was kept on disk and not only
            // drawn.
            assertTrue(MapStorage.tileFile(source, new Tile(12, (int) px.x / 256, (int) px.y / 256)).exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void coarseOverlayWrapsTilesAtItsOwnLevel() {
        Application app = RuntimeEnvironment.getApplication();
        TileSource osm = est.map.view.MapSourceFactory.create(0);
        final List<Tile> asked = new ArrayList<Tile>();
        // Returning null draws nothing, so the test sees only which tiles the overlay asked for.
        TileProvider provider = new TileProvider(app, osm, null) {
            @Override public Drawable getTile(Tile tile) { asked.add(tile); return null; }
            @Override public boolean isAreaCached(GeoPoint start, GeoPoint end, int zoomLevel) { return false; }
        };
        MapViewState state = new MapViewState();
        state.zoomLevel = 3;
        // Across the antimeridian: at level 2 the columns run 3, 4 -> wrapped to 3, 0.
        state.setEndpoints(new GeoPoint(170, 10), new GeoPoint(190, -10));
        // With 1, the overlay asks one level below the state's zoom, so level 3 becomes 2, as the
        // first assertion checks.
        new TileOverlay(provider, 1).drawOverlay(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565)), state);
        for (Tile t : asked) {
            assertEquals(2, t.zoom);
            // Level 2 has 4 columns, 0 to 3, so column 4 wraps to 0.
            assertTrue(t.x + "", t.x == 3 || t.x == 0);
        }
        // The four requests are the two wrapped columns times the rows the latitude span covers at
        // level 2.
        assertEquals(4, asked.size());
    }
}
