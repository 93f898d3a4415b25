package est.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.map.view.EstMapView;
import com.sun.net.httpserver.HttpServer;
import est.driver.common.TransitionType;
import est.map.data.GeoPoint;
import est.map.data.MapStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.TileServer;

/** The map screen shows tiles from the tile stand-in and the order's car where the server says it is. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteMapTest extends StandInTest {

    static HttpServer tiles;

    @BeforeClass
    public static void startServers() throws Exception {
        dispatch = newDispatch();
        tiles = TileServer.start(0);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        close(dispatch);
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

    /** The map opens at lat, lon (zoom 14) with tiles from the stand-in. */
    static void mapAt(float lat, float lon) {
        RuntimeEnvironment.getApplication().getSharedPreferences("themap", 0).edit()
            .putString("tileUrl", "http://127.0.0.1:" + tiles.getAddress().getPort() + "/{z}/{x}/{y}.png")
            .putFloat("lon", lon).putFloat("lat", lat).putInt("zoom", 14).commit();
    }

    /** The shown screen's map drawn at 256 x 256 once its tiles have come. */
    static Bitmap draw(ESTActivity a) throws Exception {
        EstMapView view = find(a.getCurrentFragment().getView());
        view.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 256, 256);
        Bitmap screen = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 100 && !near(TileServer.colorFor(14), screen.getPixel(5, 5)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            view.drawMap(new Canvas(screen), view.getController().createMapState());
            Thread.sleep(50);
        }
        assertTrue(Integer.toHexString(screen.getPixel(5, 5)), near(TileServer.colorFor(14), screen.getPixel(5, 5)));
        return screen;
    }

    /** The order's car marker is drawn in the middle. */
    static void carInTheMiddle(Bitmap screen) {
        int px = screen.getPixel(128, 128);
        assertTrue(Integer.toHexString(px), Color.red(px) > 240 && Math.abs(Color.green(px) - 0xc0) < 9 && Color.blue(px) < 9);
    }

    static ESTActivity withOrder(String id) throws Exception {
        ESTActivity a = OrderOfferTest.startConnected();
        OrderToolsTest.takeOrder(a, OrderOfferTest.order(id));
        return a;
    }

    static void carAt(double lat, double lon) throws Exception {
        dispatch.pushCarPosition(lat, lon);
        waitFor(() -> ESTApp.instance.session.orders.current.getCar() != null);
        idle(3);
    }

    // The map screen shows the stand-in's tiles and follows the order's car the server reports (msg 18).
    @Test
    public void mapShowsTilesAndTheCar() throws Exception {
        mapAt(59.9f, 30.3f);
        ESTActivity a = withOrder("M1");
        a.showMap(null, TransitionType.NoAnimation);
        idle(3);
        carAt(55.7558, 37.6173);
        carInTheMiddle(draw(a));
    }

    // The car reported before any map was opened is on the map when it opens.
    @Test
    public void carReportedBeforeTheMapShowsWhenItOpens() throws Exception {
        mapAt(55.7558f, 37.6173f);
        ESTActivity a = withOrder("M2");
        carAt(55.7558, 37.6173);
        a.showMap(null, TransitionType.NoAnimation);
        idle(3);
        carInTheMiddle(draw(a));
    }

    // The city's row of the map cache list opens the map on the city's outline; back shows the list again.
    @Test
    public void cacheRowOpensTheRegionsOutline() throws Exception {
        mapAt(59.9f, 30.3f);
        ESTActivity a = Robolectric.buildActivity(ESTActivity.class).setup().get();
        idle(3);
        File cash = new File(MapStorage.rootPath, "cash0/07.cash");
        cash.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(cash)) {
            out.write(("<region name=\"Москва\" bottomLat=\"55.7558\" topLat=\"55.8\" leftLon=\"37.6\""
                + " rightLon=\"37.7\" totalNumber=\"0\" loadedNumber=\"0\" errorNumber=\"0\"/>").getBytes("UTF-8"));
        }
        a.showCashList(null, TransitionType.NoAnimation);
        idle(3);
        tapItem((AdapterView<?>) a.findViewById(R.id.dlvList), 0);
        idle(3);
        // the whole outline in view around its middle
        app.map.view.MapController map = find(a.getCurrentFragment().getView()).getController();
        assertEquals(55.7779, map.getCenter(null).getLatitude(), 0.001);
        assertEquals(37.65, map.getCenter(null).getLongitude(), 0.001);
        android.graphics.RectF seen = map.getVisibleBounds();
        assertTrue(seen.toString(), seen.left <= 37.6 && seen.right >= 37.7 && seen.bottom <= 55.7558 && seen.top >= 55.8);
        assertTrue(seen.toString(), seen.right - seen.left < 0.4);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(3);
        assertTrue(String.valueOf(a.getCurrentFragment()), a.getCurrentFragment() instanceof app.driver.frag.CashListFragment);
    }

    // The order's step screen has the map slide: it opens on the order's pickup and follows the car the server
    // reports (msg 18).
    @Test
    public void stepScreenMapShowsTheCar() throws Exception {
        mapAt(59.9f, 30.3f);
        ESTActivity a = OrderOfferTest.startConnected();
        OrderToolsTest.takeOrder(a, OrderOfferTest.order("M3").put("from",
            new JSONObject().put("name", "Ленина 1").put("lat", 55.7558).put("lon", 37.6173)));
        waitFor(() -> a.getCurrentFragment() instanceof app.driver.frag.WorkOrderStep1Fragment);
        idle(3);
        GeoPoint opened = find(a.getCurrentFragment().getView()).getController().getCenter(null);
        assertEquals(55.7558, opened.getLatitude(), 0.001);
        assertEquals(37.6173, opened.getLongitude(), 0.001);
        carAt(55.7650, 37.6400);
        carInTheMiddle(draw(a));
        dispatch.pushCarPosition(55.7700, 37.6500);
        waitFor(() -> ESTApp.instance.session.orders.current.getCar().getLatitude() == 55.77);
        idle(3);
        carInTheMiddle(draw(a));
    }

    // The map slide's menu turns the map off (the slide goes, the settings keep -1) and the slides' menu on again.
    @Test
    public void mapSlideMenuTurnsTheMapOffAndOn() throws Exception {
        mapAt(55.7558f, 37.6173f);
        ESTActivity a = withOrder("M4");
        waitFor(() -> a.getCurrentFragment() instanceof app.driver.frag.WorkOrderStep1Fragment);
        idle(3);
        mapSlideOffAndOn(a);
        // The title strip names the slide shown: told the pager's page, it draws the same.
        com.viewpagerindicator.TitlePageIndicator strip = a.findViewById(R.id.vpiTitles);
        Bitmap shown = drawn(strip);
        strip.setCurrentItem(((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.vpSlides)).getCurrentItem());
        assertTrue(shown.sameAs(drawn(strip)));
    }

    // With the car's fixes fed, the order's map draws the route the server works out: on step 1 from the fix to
    // the pickup; a fix along it drops the passed part, one well off it asks for a new route from there; on the
    // taximeter from the fix through the destinations.
    @Test
    public void orderMapDrawsItsRoute() throws Exception {
        mapAt(55.75f, 37.62f);
        ESTActivity a = OrderOfferTest.startConnected();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = a.getSystemService(LocationManager.class);
        OrderScreensTest.fix(lm, 55.75, 37.62, 5);
        OrderToolsTest.takeOrder(a, OrderOfferTest.order("M5")
            .put("from", new JSONObject().put("name", "Ленина 1").put("lat", 55.7558).put("lon", 37.6173))
            .put("to", new org.json.JSONArray().put(new JSONObject().put("name", "Тверская 7").put("lat", 55.76).put("lon", 37.61))));
        waitFor(() -> a.getCurrentFragment() instanceof app.driver.frag.WorkOrderStep1Fragment);
        routeDrawn(a, 55.75, 37.62, 55.7558, 37.6173);
        OrderScreensTest.fix(lm, 55.753, 37.62, 5);
        routeDrawn(a, 55.753, 37.62, 55.7558, 37.6173);
        Thread.sleep(600); // the app takes a fix half a second after the last
        OrderScreensTest.fix(lm, 55.74, 37.60, 5);
        routeDrawn(a, 55.74, 37.60, 55.7558, 37.6173);
        tap(a.getCurrentFragment().getView().findViewById(R.id.flRightButton));
        waitFor(() -> a.getCurrentFragment() instanceof app.driver.frag.WorkOrderStep2Fragment);
        tap(a.getCurrentFragment().getView().findViewById(R.id.flRightButton));
        waitFor(() -> a.getCurrentFragment() instanceof app.driver.frag.FTaxometr);
        routeDrawn(a, 55.74, 37.60, 55.76, 37.61);
    }

    /** The map is centred on the route's start at lat, lon and draws its first leg north; the route ends at endLat, endLon. */
    static void routeDrawn(ESTActivity a, double lat, double lon, double endLat, double endLon) throws Exception {
        app.map.view.MapController map = find(a.getCurrentFragment().getView()).getController();
        waitFor(() -> {
            android.graphics.PointF[] p = ESTApp.instance.session.route.points;
            return p != null && Math.abs(p[p.length - 1].x - endLat) < 1e-4 && Math.abs(map.getCenter(null).getLatitude() - lat) < 1e-4;
        });
        android.graphics.PointF[] route = ESTApp.instance.session.route.points;
        assertNotNull(route);
        assertEquals(endLat, route[route.length - 1].x, 1e-4);
        assertEquals(endLon, route[route.length - 1].y, 1e-4);
        assertEquals(lat, map.getCenter(null).getLatitude(), 1e-4);
        assertEquals(lon, map.getCenter(null).getLongitude(), 1e-4);
        Bitmap screen = draw(a);
        int on = screen.getPixel(128, 118), off = screen.getPixel(128, 138);
        assertTrue(Integer.toHexString(on), Color.blue(on) > Color.red(on) + 80);
        assertTrue(Integer.toHexString(off), Color.blue(off) < Color.red(off));
    }

    /** MENU › Скрыть карту drops the screen's map slide (source -1 kept); MENU › Показать карту brings it back (source 0). */
    static void mapSlideOffAndOn(ESTActivity a) throws Exception {
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        click(a.findViewById(R.id.llMenuList), a.getString(R.string.menu_map_off));
        idle(3);
        assertEquals(-1, a.getSharedPreferences("AndDr", 0).getInt("mapSource", 0));
        assertNull(find(a.getCurrentFragment().getView()));
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        click(a.findViewById(R.id.llMenuList), a.getString(R.string.menu_map_on));
        idle(3);
        assertEquals(0, a.getSharedPreferences("AndDr", 0).getInt("mapSource", -1));
        assertNotNull(find(a.getCurrentFragment().getView()));
    }

    static Bitmap drawn(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }
}
