package est.driver;

import static est.driver.OrderOfferTest.idle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.map.view.EstMapView;
import com.sun.net.httpserver.HttpServer;
import est.driver.common.TransitionType;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.DispatchServer;
import stubs.TileServer;

/** C3: the map screen shows tiles from the tile stand-in and the order's car where the server says it is. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteMapTest {

    static DispatchServer dispatch;
    static HttpServer tiles;

    @BeforeClass
    public static void startServers() throws Exception {
        dispatch = new DispatchServer(0).start();
        tiles = TileServer.start(0);
        System.setProperty("est.login.ip", "127.0.0.1");
        System.setProperty("est.login.port", String.valueOf(dispatch.getPort()));
    }

    @AfterClass
    public static void stopServers() throws Exception {
        dispatch.close();
        tiles.stop(0);
    }

    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 9
            && Math.abs(Color.green(expected) - Color.green(actual)) < 9
            && Math.abs(Color.blue(expected) - Color.blue(actual)) < 9;
    }

    static EstMapView find(View v) {
        if (v instanceof EstMapView)
            return (EstMapView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EstMapView m = find(((ViewGroup) v).getChildAt(i));
                if (m != null)
                    return m;
            }
        return null;
    }

    @Test
    public void mapShowsTilesAndTheCar() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("themap", 0).edit()
            .putString("tileUrl", "http://127.0.0.1:" + tiles.getAddress().getPort() + "/{z}/{x}/{y}.png")
            .putFloat("lon", 30.3f).putFloat("lat", 59.9f).putInt("zoom", 14).commit();
        OrderOfferTest.dispatch = dispatch;
        ESTActivity a = OrderOfferTest.startConnected();
        OrderToolsTest.dispatch = dispatch;
        OrderToolsTest.takeOrder(a, OrderOfferTest.order("M1").put("from",
                new JSONObject().put("name", "Ленина 1").put("lat", 55.75).put("lon", 37.62)));
        a.showMap(null, TransitionType.NoAnimation);
        idle(3);

        dispatch.pushCarPosition(55.7558, 37.6173);
        OrderOfferTest.waitFor(() -> ESTApp.instance.session.orders.current.getCar() != null);
        idle(3);

        EstMapView view = find(a.getCurrentFragment().getView());
        view.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 256, 256);
        Bitmap screen = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        int level14 = TileServer.colorFor(14);
        for (int i = 0; i < 100 && !near(level14, screen.getPixel(5, 5)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            view.drawMap(new Canvas(screen), ESTApp.instance.mapController.map.createMapState());
            Thread.sleep(50);
        }
        assertTrue(Integer.toHexString(screen.getPixel(5, 5)), near(level14, screen.getPixel(5, 5)));
        // the car's marker, in the middle: the map follows the car
        int px = screen.getPixel(128, 128);
        assertTrue(Integer.toHexString(px), Color.red(px) > 240 && Math.abs(Color.green(px) - 0xc0) < 9 && Color.blue(px) < 9);
    }
}
