/*
 * Shows the map screen and keeps a route drawn on it for the driver's current order. onCreateView
 * builds the MapController and a RouteTracker. It wires the tracker's path changes into the map
 * and its off-route reports back into requestRoute, and a LocationListener forwards each GPS fix
 * into the tracker. The listener is added to the app's location source in onResume and removed in
 * onPause. requestRoute sends either a pickup-leg request or a request through all stops, and on
 * success hands user.route.points to the tracker, which can then report a new path to the map.
 */
package app.driver.frag;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.FormatUtils;
import est.driver.common.RequestCallback;
import est.driver.gps.GpsFix;
import est.driver.gps.track.LocationListener;
import est.driver.gps.track.RouteTracker;
import est.driver.items.menu.ActionMenu;
import est.driver.json.Address;
import est.driver.json.ApiResponse;
import est.driver.json.JsonRecord;
import est.driver.json.OrderRequest;
import est.driver.map.MapController;
import est.driver.map.MapListener;
import est.driver.user.UserSession;
import est.driver.user.GraphicMode;

import java.util.ArrayList;
import java.util.List;

public class MapFragment2 extends BaseFragment2 implements MapListener {

    /**
     * Created in onCreateView and null until then; createState returns null while it is unset.
     */
    MapController mapPresenter;

    // Слушатель gps, передающий полученный фикс в RouteTracker

    private LocationListener gpsListener = null;

    // Трекер маршрута: получает фиксы и сообщает о смене пути
    // или о необходимости запросить маршрут заново

    private RouteTracker gpsTracker = null;

    // Вызывается системой при визуализации основной части
    // фрагмента и должен вернуть корень иерархии вьюшек

    @Override public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle inState) {

        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        View v = inflater.inflate(R.layout.map_view, container, false);

        mapPresenter = new MapController();
        // The presenter gets this fragment as its MapListener; the last argument passes the
        // GraphicMode primitive-graphics flag.
        mapPresenter.init(getApp(), v, inState, this, 0, GraphicMode.isPrimitiveGraphic());

        // Tracker and listener are both built here, before onResume registers the listener, so
        // every forwarded fix finds a tracker.
        gpsTracker = new RouteTracker();
        gpsTracker.setListener(new RouteTracker.RouteListener() {

            // Each off-route report sends a new request through requestRoute, which first resets
            // user.route.
            @Override public void onOffRoute() {
                requestRoute();
            }

            // Draws each path the tracker reports; the null check skips drawing while no presenter
            // exists.
            @Override public void onPathChanged(final PointF[] path) {
                if(mapPresenter != null) {
                    mapPresenter.showPath(path);
                }
            }
        });

        gpsListener = new LocationListener() {

            // Each fix goes straight to the tracker, which may answer through onPathChanged or
            // onOffRoute.
            @Override public void onLocation(GpsFix ls) {
                if(gpsTracker != null) {
                    gpsTracker.onLocation(ls);
                }
            }
        };

        // With no pending saved state the presenter starts in mode 3; otherwise it restores itself
        // from that Bundle.
        if(pendingState == null) {
            mapPresenter.setMode(3);
        }
        else {
            mapPresenter.restoreState(pendingState);
        }

        return v;
    }

    // Вызывается системой при возобновлении работы
    // с фрагментом. Регестрируем здесь листенеры
    // внешней среды.

    @Override public void onResume() {
        super.onResume();
        // The same gpsListener instance is added here and removed in onPause, so each resume and
        // pause pair leaves the location source as it found it.
        mapPresenter.onResume();
        registerGpsListener();
    }

    // Удаляем здесь все листенеры

    @Override public void onPause() {
        super.onPause();
        mapPresenter.onPause();
        unregisterGpsListener();
    }

    /**
     * Menu selections go to the base class first, then to the presenter if the map has been built.
     */
    @Override public void onItemSelected(Context ctx, ActionMenu item) {
        super.onItemSelected(ctx, item);
        if(mapPresenter != null) {
            mapPresenter.onItemSelected(item);
        }
    }

    @Override public boolean usesMap() {
        return true;
    }

    @Override public BaseFragment2 createTabInstance() {
        return copy();
    }

    @Override public BaseFragment2 createInstance() {
        return new MapFragment2();
    }

    /**
     * Right swipes are ignored on the map screen.
     */
    @Override public void onSwipeRight() {
    }

    /**
     * Nothing is saved before the view exists; otherwise the presenter writes its own keys into a
     * fresh Bundle.
     */
    @Override Bundle createState() {
        if(mapPresenter == null) {
            return null;
        }

        Bundle out = new Bundle();
        mapPresenter.saveState(out);
        return out;
    }

    /**
     * Without an app instance or a location source the fragment simply receives no fixes.
     */
    private void registerGpsListener() {
        if(ESTApp.instance != null &&
            ESTApp.instance.locationSource != null) {
            ESTApp.instance.locationSource.addListener(gpsListener);
        }
    }

    private void unregisterGpsListener() {
        if(ESTApp.instance != null &&
            ESTApp.instance.locationSource != null) {
            ESTApp.instance.locationSource.removeListener(gpsListener);
        }
    }

    /**
     * Builds and sends a route request for the current order. The path points are read from
     * user.route.points only after a successful response. pathOrder.type becomes 0 for the
     * pickup leg, 1 for the route through the stops, and -1 on failure.
     */
    void requestRoute() {
        // Without a session nothing is requested and user.route is left as it was.
        final UserSession user = getUser();
        if(user == null) {
            return;
        }

        final JsonRecord order = user.orders.current;
        // With no current order or no destinations, passing null clears the drawn path.
        if(order == null || order.getDestinations() == null) {
            mapPresenter.showPath((PointF[])null);
            return;
        }

        final String orderId = order.getId();
        // Both branches pass this reset before sending, so user.route holds no old path while the
        // reply is pending.
        user.route.reset();

        // Маршрут ещё не дошёл до нужной стадии: строим путь
        // от текущей позиции только до точки подачи.

        if(FormatUtils.kindOf(order.getDestinations()) < 3) {
            // The pickup leg runs from user.location.currentFix to the order's from address; a
            // from address lacking either coordinate sends nothing after the reset.
            GpsFix fix = user.location.currentFix;
            Address from = order.getFrom();

            if(from == null) {
                return;
            }

            Double lat = from.getLatitude();
            Double lon = from.getLongitude();

            if(lat == null || lon == null) {
                return;
            }

            // This constructor takes longitude before latitude for both ends, unlike RequestPoint
            // below, which takes latitude first.
            sendRequest(new OrderRequest(fix.longitude, fix.latitude,
                lon.doubleValue(),
                lat.doubleValue()),
                new RequestCallback() {

                    // A transport failure marks the route type -1; the session is read again at
                    // reply time.
                    @Override public void onError() {
                        UserSession us = getUser();
                        if(us == null) {
                            return;
                        }

                        us.route.type = -1;
                    }

                    @Override public void onResponse(ApiResponse pkt) {
                        UserSession us = getUser();
                        if(us == null) {
                            return;
                        }

                        // A response code of 0 counts as failure, the same as onError.
                        if(pkt.getCode() == 0) {
                            us.route.type = -1;
                            return;
                        }

                        // Type 0 and orderCode tag the route as this order's pickup leg before its
                        // points go to the tracker.
                        us.route.type = 0;
                        us.route.orderCode = orderId;

                        if(gpsTracker != null) {
                            gpsTracker.setPath(us.route.points);
                        }
                    }
                });

            // Returns so the stops route below is not requested as well.
            return;
        }

        // The full route starts at the latest known position, falling back to the from address;
        // with no fix and from at (10.0, 20.0) the first point is (10.0, 20.0).
        Address leftBottom = order.getFrom();
        if(leftBottom == null) {
            return;
        }

        GpsFix fix = currentLocation();

        double fromLat = fix != null
            ? fix.latitude
            : leftBottom.getLatitude();

        double fromLon = fix != null
            ? fix.longitude
            : leftBottom.getLongitude();

        // Capacity 2 is only the starting size; the list grows by one point per stop.
        List<OrderRequest.RequestPoint> points = new ArrayList<OrderRequest.RequestPoint>(2);
        points.add(new OrderRequest.RequestPoint(fromLat, fromLon));

        Address[] stops = order.getDestinations();
        if(stops == null) {
            return;
        }

        // Points follow the order of getDestinations; a stop missing either coordinate abandons
        // the whole request and leaves user.route reset.
        for(Address stop : stops) {
            Double lat = stop.getLatitude();
            Double lon = stop.getLongitude();

            if(lat == null || lon == null) {
                return;
            }

            points.add(new OrderRequest.RequestPoint(lat.doubleValue(), lon.doubleValue()));
        }

        OrderRequest req = new OrderRequest(points);
        // These callbacks mirror the pickup-leg ones; only the success type differs.
        sendRequest(req, new RequestCallback() {
                @Override public void onError() {
                    UserSession us = getUser();
                    if(us == null) {
                        return;
                    }

                    us.route.type = -1;
                }

                @Override public void onResponse(ApiResponse pkt) {
                    UserSession us = getUser();
                    if(us == null) {
                        return;
                    }

                    if(pkt.getCode() == 0) {
                        us.route.type = -1;
                        return;
                    }

                    // Type 1 marks the route through the stops.
                    us.route.type = 1;
                    us.route.orderCode = orderId;

                    if(gpsTracker != null) {
                        gpsTracker.setPath(us.route.points);
                    }
                }
            });
    }

    /**
     * Prefers the location tracker's last fix and falls back to the session's currentFix; a null
     * result makes requestRoute start from the from address.
     */
    private GpsFix currentLocation() {
        GpsFix fix = getLocationTracker().getLastLocation();
        if(fix == null) {
            UserSession us = getUser();
            return((us != null && us.location != null)
                ? us.location.currentFix
                : null);
        }

        return fix;
    }

    /**
     * Returning false leaves back handling to the caller.
     */
    @Override public boolean onBackPressed() {
        return false;
    }

    @Override public void onBoundsChanged(RectF region) {
    }

    /**
     * Returns false, so this fragment claims no touches.
     */
    @Override public boolean consumesTouch() {
        return false;
    }

    @Override public void onAction(int state) {
    }
}
