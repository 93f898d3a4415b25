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
import est.driver.user.PathOrder;
import est.driver.user.UserSession;
import est.driver.user.GraphicMode;

import java.util.ArrayList;

/**
 * Map tab that drives the application's shared MapController and keeps the drawn route in step
 * with GPS. onCreateView initialises the controller and builds a RouteTracker and a
 * LocationListener that forwards each fix to it. The listener is registered in onResume and
 * removed in onPause, together with the controller's own resume and pause. When the tracker
 * reports leaving the path, submitRoute builds a route request from the current order, writes the
 * outcome into the session's route and hands new points back to the tracker. Map state is saved by
 * createState and restored from pendingState when the view is created again.
 */
public class MapFragment extends BaseFragment2 {

    MapController mapController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.map_view, container, false);

        // The controller comes from the application object and is not created per fragment.
        mapController = ESTApp.instance.mapController;
        // Bounds changes are ignored, touches are never consumed, and any action hint leads to
        // goBack.
        mapController.init(getApp(), root, savedInstanceState, new MapListener() {

            @Override
            public void onBoundsChanged(RectF rect) {
            }

            @Override
            public boolean consumesTouch() {
                return false;
            }

            @Override
            public void onAction(int hint) {
            	goBack();
            }
        }, 0, GraphicMode.isPrimitiveGraphic());

        // A new tracker is built with each view. Path changes redraw the map, and leaving the path
        // triggers a fresh route request.
        gpsHandler = new RouteTracker();
        gpsHandler.setListener(new RouteTracker.RouteListener() {
            public void onPathChanged(PointF[] pp) {
                if (mapController != null) {
                    mapController.showPath(pp);
                }
            }

            public void onOffRoute() {
                submitRoute();
            }
        });

        // Each fix is forwarded to the tracker, which decides whether the path changed or the
        // route was left.
        gpsListener = new LocationListener() {

            @Override
            public void onLocation(GpsFix coords) {
                if (gpsHandler != null) {
                    gpsHandler.onLocation(coords);
                }
            }
        };

        // Without saved state the map starts in follow mode. Otherwise it restores the saved
        // camera and mode.
        if (pendingState == null)
            mapController.setMode(MapController.MODE_FOLLOW);
        else
            mapController.restoreState(pendingState);

        return root;
    }

    @Override
    public int getTitleResId() {
        return 3;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapController != null) {
            mapController.onResume();
        }
        // Registers after the controller resumes, so fixes arrive only while the map is active.
        registerGpsListener();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        // The tab variant is a copy of this fragment.
        return copy();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new MapFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapController != null) {
            mapController.onPause();
        }
        // Removing the listener stops fixes from reaching the tracker while the fragment is
        // paused.
        unregisterGpsListener();
    }

    @Override
    Bundle createState() {
        // Returns an empty bundle when no controller was set up.
        Bundle state = new Bundle();
        if (mapController != null) {
            mapController.saveState(state);
        }
        return state;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onItemSelected(Context ctx, ActionMenu menu) {
        // The map controller supplies this screen's menu entries.
        if (mapController != null) {
            mapController.fillMenu(menu);
        }
    }

    // GPS handling

    private LocationListener gpsListener = null;

    /**
     * Both GPS fields are assigned in onCreateView, which runs before onResume registers the
     * listener.
     */
    private RouteTracker gpsHandler = null;

    private void registerGpsListener() {
        // The listener is added only when the application and its location source exist.
        // removeListener below uses the same guard.
        if ((ESTApp.instance != null) && (ESTApp.instance.locationSource != null)) {
            ESTApp.instance.locationSource.addListener(gpsListener);
        }
    }

    private void unregisterGpsListener() {
        if ((ESTApp.instance != null) && (ESTApp.instance.locationSource != null)) {
            ESTApp.instance.locationSource.removeListener(gpsListener);
        }
    }

    void submitRoute() {

        final UserSession session = getUser();
        if (session == null)
            return;

        // Determine actual order record
        JsonRecord record = session.orders.current;

        // No current order, or an order without destinations, clears the drawn path and sends
        // nothing.
        if ((record == null) || (record.getDestinations() == null)) {
            mapController.showPath((PointF[]) null);
            return;
        }

        final PathOrder order = session.route;
        final String recId = record.getId();

        // The session route is reset before any request, so it stays reset even when a later check
        // returns early.
        order.reset();

        boolean isNormalRequest = false;

        // Fewer than three destinations gives a two-point request. For example, 2 destinations
        // leads to a route from the latest fix to the order's from address, while 3 destinations
        // leads to the multi-point branch with four points.
        if (FormatUtils.count(record.getDestinations()) < 3)
            isNormalRequest = true;

        if (isNormalRequest) {

            GpsFix coords = session.location.latestFix;
            final Address aa = record.getFrom();
            if (aa == null)
                return;

            Double dst_lat = aa.getLatitude();
            Double dst_lon = aa.getLongitude();

            if ((dst_lat == null) || (dst_lon == null))
                return;
            // The OrderRequest constructor takes longitude before latitude for both the start and
            // the end point.
            final OrderRequest request = new OrderRequest(coords.longitude, coords.latitude, dst_lon.doubleValue(), dst_lat.doubleValue());

            sendRequest(request, new RequestCallback() {

                @Override
                public void onResponse(ApiResponse resp) {

                    UserSession my_session = getUser();
                    if (my_session == null)
                        return;

                    // Result 0 marks the route type as -1. Otherwise the route gets type 0 and the
                    // order id. The route's points are then handed to the tracker so the path
                    // redraws.
                    if (resp.getResult() == 0) {

                        // Cancelled
                        my_session.route.type = -1;
                    } else {

                        // Request was fixed
                        my_session.route.type = 0;
                        // recId was captured before sending, so the route is tagged with the order
                        // that was current when the request was built.
                        my_session.route.orderCode = recId;
                        if (gpsHandler != null) {
                            gpsHandler.setPath(my_session.route.points);
                        }
                    }
                }

                @Override
                public void onError() {
                    UserSession my_session = getUser();
                    if (my_session == null)
                        return;

                    // Any transport error marks the route type as -1, as a result of 0 does.
                    my_session.route.type = -1;
                }
            });
        } else {

            final Address src = record.getFrom();
            if (src == null)
                return;

            // If we have more that 2 points - use list of them as path
            GpsFix coords = currentLocation();

            // Starts from the freshest fix found by currentLocation, or falls back to the order's
            // from address when there is none.
            double src_lat = (coords != null) ? coords.latitude : src.getLatitude().doubleValue();
            double src_lon = (coords != null) ? coords.longitude : src.getLongitude().doubleValue();

            // The capacity of 2 is only a starting size; the list grows with every destination.
            ArrayList<OrderRequest.RequestPoint> points = new ArrayList<OrderRequest.RequestPoint>(2);

            points.add(new OrderRequest.RequestPoint(src_lat, src_lon));

            Address[] fills = record.getDestinations();
            if (fills == null)
                return;

            boolean err = false;
            // A destination without latitude or longitude stops the whole request, so nothing is
            // sent. For example, 3 destinations with all coordinates give four points: the start
            // plus three stops.
            for (Address ff : fills) {
                Double dst_lat = ff.getLatitude();
                Double dst_lon = ff.getLongitude();
                if ((dst_lat == null) || (dst_lon == null)) {
                    err = true;
                    break;
                }
                points.add(new OrderRequest.RequestPoint(dst_lat, dst_lon));
            }

            if (err)
                return;

            final OrderRequest request = new OrderRequest(points);

            sendRequest(request, new RequestCallback() {

                @Override
                public void onResponse(ApiResponse resp) {
                    UserSession my_session = getUser();
                    if (my_session == null)
                        return;

                    if (resp.getResult() == 0) {

                        // Cancelled
                        my_session.route.type = -1;
                    } else {

                        // Request was fixed
                        my_session.route.type = 1;
                        my_session.route.orderCode = recId;
                        if (gpsHandler != null) {
                            gpsHandler.setPath(my_session.route.points);
                        }
                    }
                }

                @Override
                public void onError() {
                    UserSession my_session = getUser();
                    if (my_session == null)
                        return;

                    my_session.route.type = -1;
                }
            });

        }

    }

    private GpsFix currentLocation() {

        // Prefers the location tracker's last location. If it has none, it uses the session's
        // latest fix, and returns null when there is no session or location.
        GpsFix coords = getLocationTracker().getLastLocation();

        if (coords == null) {
            UserSession my_session = getUser();
            if (my_session == null)
                return null;

            if (my_session.location != null)
                coords = my_session.location.latestFix;
        }

        return coords;
    }
}
