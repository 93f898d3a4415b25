/*
 * Hosts the shared map controller on a slide and draws a route for the session's current order.
 * onCreateView sets up the map and builds a RouteTracker plus a location listener that feeds it
 * fixes. drawRoute asks the server for a path, stores the result in the session route and hands
 * its points to the tracker. When the tracker reports the driver off route, it calls drawRoute
 * again. onResume and onPause subscribe and unsubscribe the location listener in pairs, so fixes
 * reach the tracker only while the fragment is resumed.
 */
package app.driver.frag;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.map.MapController;
import est.driver.map.MapListener;
import est.driver.common.FormatUtils;
import est.driver.common.RequestCallback;
import est.driver.common.TransitionType;
import est.driver.gps.GpsFix;
import est.driver.gps.track.LocationListener;
import est.driver.gps.track.RouteTracker;
import est.driver.items.menu.ActionMenu;
import est.driver.json.Address;
import est.driver.json.ApiResponse;
import est.driver.json.JsonRecord;
import est.driver.json.OrderRequest;
import est.driver.user.PathOrder;
import est.driver.user.UserSession;
import est.driver.user.GraphicMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapFragment3 extends BaseFragment {

    /**
     * Taken from the app singleton, so it is the same controller for every map fragment, not one
     * owned by this one.
     */
    MapController mapController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getMainActivity();
        View view = inflater.inflate(R.layout.map_view, container, false);

        try {
            mapController = ESTApp.instance.mapController;
           mapController.init(getApp(), view, savedInstanceState, new MapListener() {
            @Override
            public boolean onBack() {
                ((SlidesFragment)getParentFragment()).showPreviousSlide();
                return true;
            }

            @Override
            public void onBoundsChanged(RectF reactAbsolute) {

            }

            @Override
            public boolean consumesTouch() {
                return false;
            }

            @Override
            public void onAction(int arg) {
                ESTActivity act = getMainActivity();
                if (act != null) {
                    // Opens a copy of the parent slides fragment as a new screen with the standard
                    // transition.
                    act.showFragment(((SlidesFragment) getParentFragment()).copy(), TransitionType.Standard);
                }
            }
        }, 0, GraphicMode.isPrimitiveGraphic());

            // Runs inside the try, so a WebView failure during init also skips this first route
            // draw.
            drawRoute();
        }
        catch (AndroidRuntimeException ex) {
            // Only exceptions whose message mentions webview, in any case, produce the toast;
            // other AndroidRuntimeExceptions are swallowed silently.
            if (ex.getMessage() != null && ex.getMessage().toLowerCase(Locale.ROOT).contains("webview"))
                Toast.makeText(getContext(), "Failed to load WebView provider: No WebView installed", Toast.LENGTH_LONG).show();
        }

      // Created after the map setup, so a response to the first drawRoute that arrives before this
      // line will not reach the tracker.
      gpsTracker = new RouteTracker();
      gpsTracker.setListener(new RouteTracker.RouteListener() {
          @Override
          public void onOffRoute() {
              // Being off route triggers a new server request for a fresh path from the current
              // position.
              drawRoute();
          }

          @Override
          public void onPathChanged(PointF[] points) {
              if(mapController != null) {
                  mapController.showPath(points);
              }
          }
      });

        gpsListener = new LocationListener() {
            @Override
            public void onLocation(GpsFix location) {
                if (gpsTracker != null) {
                    gpsTracker.onLocation(location);
                }
            }
        };

        return view;
    }

    private LocationListener gpsListener = null;
    private RouteTracker gpsTracker = null;

    @Override
    public CharSequence getTitle() {
        return getString(R.string.taxo_slide_map);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mapController != null) {
            mapController.onResume();
        }
        subscribeGps();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mapController != null) {
            mapController.onPause();
        }
        unsubscribeGps();
    }

    private void subscribeGps() {
        if (ESTApp.instance != null && ESTApp.instance.locationSource != null) {
            // Registers the same listener instance that unsubscribeGps removes, which keeps the
            // add and remove calls paired across resume and pause.
            ESTApp.instance.locationSource.addListener(gpsListener);
        }
    }

    private void unsubscribeGps() {
        if (ESTApp.instance != null && ESTApp.instance.locationSource != null) {
            ESTApp.instance.locationSource.removeListener(gpsListener);
        }
    }

    /**
     * Without a session nothing changes; with no current order or an order without status, any
     * path shown on the map is cleared.
     */
    void drawRoute() {
        UserSession user = getUser();
        if (user == null)
            return;
        final JsonRecord record = user.orders.current;
        if (record == null || record.getStatus() == null) {
            mapController.showPath((PointF[])null);
            return;
        }

        final PathOrder path = user.route;
        final String orderCode = record.getId();

        // The previous route is reset before the request is sent, so it is gone while the new one
        // is pending.
        path.reset();

        Double lat, lon;

        // Statuses below 3 get a route from the driver's current session fix to the pickup
        // address. Higher statuses get a route from the driver through every destination.
        if (FormatUtils.toInt(record.getStatus()) < 3) {
            GpsFix currLoc = user.location.currentFix;

            Address start = record.getFrom();
            if (start == null)
                return;

            lat = start.getLatitude();
            lon = start.getLongitude();

            if (lat == null || lon == null)
                return;

            // Longitude is passed before latitude for both points.
            OrderRequest path2route = new OrderRequest(currLoc.longitude, currLoc.latitude, lon, lat);

            sendRequest(path2route, new RequestCallback() {
                @Override
                public void onError() {
                    UserSession user2 = getUser();
                    if (user2 == null)
                        return;

                    // A type of -1 marks the route as unavailable on failure; success sets 0 on
                    // this branch and 1 on the destinations branch below.
                    user2.route.type = -1;
                }

                @Override
                public void onResponse(ApiResponse response) {
                    UserSession user2 = getUser();
                    if (user2 == null)
                        return;

                    if (response.getResult() == 0)
                        user2.route.type = -1;
                    else {
                        user2.route.type = 0;
                        // The order id captured before the request is stored with the route, so
                        // the route stays tied to the order it was requested for even if the
                        // current order changes meanwhile.
                        user2.route.orderCode = orderCode;
                        if (gpsTracker != null)
                            gpsTracker.setPath(user2.route.points);
                    }
                }
            });

            return;
        }

        Address start = record.getFrom();
        if (start == null)
            return;

        GpsFix loc = getCurrentLocation();

        // The start point falls back to the pickup address only when neither the tracker nor the
        // session has a fix.
        lat = loc != null ? loc.latitude : start.getLatitude();
        lon = loc != null ? loc.longitude : start.getLongitude();

        if (lat == null || lon == null)
            return;

        // The list starts with the start point; one point per destination is added after it.
        List<OrderRequest.RequestPoint> path2route = new ArrayList<OrderRequest.RequestPoint>(2);
        path2route.add(new OrderRequest.RequestPoint(lat, lon));

        Address[] points = record.getDestinations();

        if (points == null)
            return;

        for (Address p : points) {

            lat = p.getLatitude();
            lon = p.getLongitude();

            // A single destination without coordinates stops the whole request, so a partial route
            // is never requested.
            if (lat == null || lon == null)
                return;

            path2route.add(new OrderRequest.RequestPoint(lat, lon));
        }

        sendRequest(new OrderRequest(path2route), new RequestCallback() {
            @Override
            public void onError() {
                UserSession user2 = getUser();
                if (user2 == null)
                    return;

                user2.route.type = -1;
            }

            @Override
            public void onResponse(ApiResponse response) {
                UserSession user2 = getUser();
                if (user2 == null)
                    return;

                if (response.getResult() == 0)
                    user2.route.type = -1;
                else {
                    user2.route.type = 1;
                    user2.route.orderCode = orderCode;
                    if (gpsTracker != null)
                        gpsTracker.setPath(user2.route.points);
                }
            }
        });
    }

   private GpsFix getCurrentLocation() {
       // The trip recorder's last fix takes priority; the session's current fix is used only when
       // the recorder has none.
       GpsFix loc = getGpsTracker().getLastLocation();
       if (loc == null) {
           UserSession user = getUser();
           if (user != null && user.location != null)
               loc = user.location.currentFix;
       }
       return loc;
   }

    @Override
    public void onOrderUpdated(Context ctx, ActionMenu actionMenu) {
        if(mapController != null) {
            // Forwards the order's action menu to the map controller; if the controller was never
            // set, the update is dropped.
            mapController.update(actionMenu);
        }
    }
}
