/*
 * Builds a MapController in a plain FrameLayout through mapIn, shows an order's car on it, draws
 * the map view into a bitmap and checks the centre pixel's colour. mapIn writes the "themap"
 * preferences first (tile URL, centre and zoom) and calls init. It then measures and lays out the
 * root so the map view has a size. The unreachable tile address leaves the map with no tiles, so
 * the car's marker is what is drawn at the centre.
 */
package est.driver.map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.map.view.EstMapView;
import est.driver.json.OrderCar;

/** Message 18: the map shows the car that serves the order where the car is. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapControllerTest {

    @Test
    public void showCarDrawsTheCarWhereItIs() throws Exception {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        // No tile server: the map opens on the car's position with no tiles.
        MapController presenter = mapIn(root, "http://127.0.0.1:9/{z}/{x}/{y}.png", 14, 256);

        OrderCar car = new OrderCar();
        // The car's position equals the centre written to the preferences, so it falls at the
        // middle of the 256 × 256 bitmap, at pixel (128, 128).
        car.setData(new JSONObject("{\"lat\":55.7558,\"lon\":37.6173}"));
        presenter.showCar(car, null, null);
        // Idling the main looper runs work posted by showCar before the map is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap screen = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        ((EstMapView) root.getChildAt(0)).drawMap(new Canvas(screen), presenter.map.createMapState());
        int px = screen.getPixel(128, 128);
        // Red above 240, green within 8 of 0xc0 (192) and blue below 9. The failure message is the
        // pixel in hex.
        assertTrue(Integer.toHexString(px), Color.red(px) > 240 && Math.abs(Color.green(px) - 0xc0) < 9 && Color.blue(px) < 9);
    }

    /** A map controller in the root, laid out size x size, opening on the car's position at this zoom with tiles from this URL. */
    public static MapController mapIn(FrameLayout root, String tileUrl, int zoom, int size) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes the preferences synchronously, before init runs.
        app.getSharedPreferences("themap", 0).edit().putString("tileUrl", tileUrl)
            .putFloat("lon", 37.6173f).putFloat("lat", 55.7558f).putInt("zoom", zoom).commit();
        MapController presenter = new MapController();
        // The listener ignores bounds and actions and never consumes touches.
        presenter.init(app, root, null, new MapListener() {
            @Override public void onBoundsChanged(RectF bounds) { }
            @Override public boolean consumesTouch() { return false; }
            @Override public void onAction(int hint) { }
        }, 0, false);
        // EXACTLY specs force the root to size × size pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, size, size);
        return presenter;
    }
}
