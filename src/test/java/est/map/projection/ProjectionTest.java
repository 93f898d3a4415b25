/*
 * Checks the tile sources made by MapSourceFactory: lon/lat to world pixels, then to tile indices
 * and back. It also checks TMS row order, zoom truncation and clamping, and how
 * app.map.view.MapController scales tiles past the deepest level. Source 0 is expected to be
 * spherical Web Mercator and source 3 ellipsoidal.
 */
package est.map.projection;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.PointF;

import est.map.data.GeoPoint;
import est.map.data.Tile;
import est.map.view.MapSourceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tile maths: lat/lon to world pixel and tile and back, zoom levels and their bounds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProjectionTest {

    static final double LON = 37.6173, LAT = 55.7558;

    /**
     * The world pixel is truncated to int before toTile picks the tile.
     */
    Point tileOf(TileSource src, double lon, double lat, int zoom) {
        PointF px = src.toWorldPixel(lon, lat, zoom, null);
        Point tile = new Point();
        src.toTile((int) px.x, (int) px.y, tile);
        return tile;
    }

    @Test
    public void webMercatorTilesAndWayBack() {
        TileSource osm = MapSourceFactory.create(0);
        // At zoom 10 there are 1024 tiles a side: (37.6173 + 180) / 360 × 1024 ≈ 619.0.
        assertEquals(new Point(619, 320), tileOf(osm, LON, LAT, 10));
        assertEquals(new Point(2, 1), tileOf(osm, LON, LAT, 2));
        PointF origin = osm.toWorldPixel(0, 0, 3, null);
        // At zoom 3 the world is 8 tiles of 256 px, 2048 px a side, so lon 0, lat 0 sits at 1024,
        // 1024.
        assertEquals(1024f, origin.x, 0.01f);
        assertEquals(1024f, origin.y, 0.01f);
        for (int zoom : new int[] {3, 10, 17}) {
            PointF px = osm.toWorldPixel(LON, LAT, zoom, null);
            // toGeo inverts toWorldPixel to within 1e-4 degrees at zooms 3, 10 and 17.
            GeoPoint back = osm.toGeo(px.x, px.y, zoom, null);
            assertEquals(LON, back.getLongitude(), 1e-4);
            assertEquals(LAT, back.getLatitude(), 1e-4);
        }
    }

    @Test
    public void yandexUsesEllipsoidalMercator() {
        TileSource yandex = MapSourceFactory.create(3);
        // The ellipsoidal projection puts the same point one row further south at zoom 10: row 321
        // against 320.
        assertEquals(new Point(619, 321), tileOf(yandex, LON, LAT, 10));
        PointF px = yandex.toWorldPixel(LON, LAT, 14, null);
        assertEquals(LAT, yandex.toGeo(px.x, px.y, 14, null).getLatitude(), 1e-4);
    }

    @Test
    public void tmsNumbersRowsFromTheSouth() {
        // Zoom 5 has 32 rows, so row 4 counted from the north is 32 − 1 − 4 = 27 counted from the
        // south.
        assertEquals("5/3/27", new TileProjection().getTileUrl("{z}/{x}/{y}", new Tile(5, 3, 4)));
    }

    @Test
    public void zoomLevelsAndBounds() {
        TileSource osm = MapSourceFactory.create(0);
        // 12.7 is truncated to 12, not rounded.
        assertEquals(12, osm.toZoomLevel(12.7f));
        assertEquals(TileSource.maxZoom, osm.toZoomLevel(TileSource.maxZoom + 1.5f));
        // Beyond the deepest tile level the map scales those tiles, up to two levels.
        app.map.view.MapController map = new app.map.view.MapController(RuntimeEnvironment.getApplication());
        // A requested zoom of 30 is clamped to maxZoom + 2. Tiles stay at maxZoom and are scaled
        // 2² = 4 times.
        map.initialize(osm, LON, LAT, 30);
        assertEquals(TileSource.maxZoom + 2, map.getZoom(), 0);
        assertEquals(TileSource.maxZoom, map.getZoomLevel());
        assertEquals(4f, map.getScale(), 0);
        map.setZoom(0);
        // Zoom 0 is raised to minZoom.
        assertEquals(TileSource.minZoom, map.getZoom(), 0);
        map.setZoom(10.5f);
        // The half level is drawn by scaling: 2^0.5 ≈ 1.414.
        assertEquals(1.414f, map.getScale(), 0.001f);
    }
}
