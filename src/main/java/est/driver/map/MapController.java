package est.driver.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.map.view.EstMapView;
import app.map.view.MapViewState;
import app.map.view.Overlay;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.gps.GpsFix;
import est.driver.items.menu.ActionMenu;
import est.driver.json.Address;
import est.driver.json.JsonRecord;
import est.driver.json.OrderCar;
import est.map.data.GeoPoint;
import est.map.projection.TileSource;
import est.map.view.MapSourceFactory;

/**
 * Presenter of a map screen: puts the tile map (app.map.view) into the screen's layout with the
 * tile source chosen in the settings, draws the route, keeps the view across restarts and tells
 * the screen about taps and the visible area; its item goes into the screen's action menu.
 */
public class MapController {

	/** The map stays where the user moves it */
	public static final int MODE_FREE = 0;
	/** Each new route centres the map on its start, the car */
	public static final int MODE_FOLLOW = 1;

	public static final int ACTION_TAP = 0;

	/** The map engine; the settings screen changes its tile source and density. */
	public app.map.view.MapController map;
	EstMapView view;
	MapListener listener;
	final PathOverlay pathOverlay = new PathOverlay();
	int mode = MODE_FREE;
	Context context;
	RectF lastBounds;

	/**
	 * @param app the application
	 * @param root the screen's map layout; the map view goes in first, under its other children
	 * @param savedState state from saveState, or null
	 * @param mapType kept as the engine's map type
	 * @param simple low graphics: tiles drawn without filtering
	 */
	public void init(Context app, View root, Bundle savedState, MapListener listener, int mapType, boolean simple) {
		context = app;
		this.listener = listener;

		SharedPreferences prefs = app.getSharedPreferences("AndDr", 0);
		TileSource source = MapSourceFactory.create(prefs.getInt("mapSource", 0));
		int cacheMode = prefs.getInt("mapSourceIU", 1);
		source.cacheMode = cacheMode == 0 ? 1 : cacheMode;

		// The map opens where it was last left.
		SharedPreferences last = app.getSharedPreferences("themap", 0);
		map = new app.map.view.MapController(app);
		map.mapType = mapType;
		map.initialize(source, last.getFloat("lon", 0), last.getFloat("lat", 0), last.getInt("zoom", 12));
		map.addOverlay(pathOverlay);
		map.addOverlay(new ScreenOverlay());

		view = new EstMapView(app, simple);
		view.bind(map);
		((ViewGroup) root).addView(view, 0, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// A map opens following (ESTActivity sets it free while the driver has no order); a screen
		// may restore its own view.
		mode = MODE_FOLLOW;
		if (savedState != null)
			restoreState(savedState);
		else if (app instanceof ESTApp)
			openOnOrder((ESTApp) app);
	}

	/**
	 * Centres the map on the current order's car, else its pickup, else the current fix; without
	 * them it stays where it was last left.
	 */
	void openOnOrder(ESTApp app) {
		JsonRecord order = app.session.orders.current;
		OrderCar car = order == null ? null : order.getCar();
		Address from = order == null ? null : order.getFrom();
		GpsFix fix = app.session.location.currentFix;
		PointF at = car == null ? null : toPoint(car.getLatitude(), car.getLongitude());
		if (at == null && from != null)
			at = toPoint(from.getLatitude(), from.getLongitude());
		if (at == null && fix.time > 0)
			at = new PointF((float) fix.latitude, (float) fix.longitude);
		if (at != null)
			map.moveTo(new GeoPoint(at.y, at.x));
	}

	/**
	 * Adds the map's item to the screen's action menu: the map turned off. Like the settings, it
	 * keeps the source as "oldMapSource" for the slides' "show map" item, and the screen steps back
	 * from the map (an order's slides drop their map slide).
	 */
	public void fillMenu(ActionMenu menu) {
		menu.add(context.getString(R.string.menu_map_off), R.drawable.m_map, new ActionMenu.ActionMenuItemListener() {
			@Override
			public void onClick() {
				SharedPreferences prefs = context.getSharedPreferences("AndDr", 0);
				prefs.edit().putInt("oldMapSource", prefs.getInt("mapSource", 0)).putInt("mapSource", -1).commit();
				listener.onBack();
			}
		});
	}

	/** The screen's action menu (MapFragment2): the map's item, as fillMenu. */
	public void onItemSelected(ActionMenu menu) {
		fillMenu(menu);
	}

	/** The action menu an order's slides pass on (MapFragment3): the map's item, as fillMenu. */
	public void update(ActionMenu menu) {
		fillMenu(menu);
	}

	public void setMode(int mode) {
		this.mode = mode;
		follow();
	}

	/** Shows the route (x latitude, y longitude); null clears it. Any thread: the map moves on its own. */
	public void showPath(PointF[] points) {
		pathOverlay.points = points;
		view.post(new Runnable() {
			@Override
			public void run() {
				follow();
				map.invalidateView();
			}
		});
	}

	/**
	 * Centres the map on the middle of the points (x latitude, y longitude) at the largest zoom
	 * that holds them all, once the view has its size.
	 */
	public void showWhole(final PointF[] points) {
		view.post(new Runnable() {
			@Override
			public void run() {
				RectF box = new RectF(points[0].y, points[0].x, points[0].y, points[0].x);
				for (PointF p : points)
					box.union(p.y, p.x);
				int zoom = TileSource.maxZoom;
				for (; zoom > TileSource.minZoom; zoom--) {
					PointF a = map.getProjection().toWorldPixel(box.left, box.top, zoom, null);
					PointF b = map.getProjection().toWorldPixel(box.right, box.bottom, zoom, null);
					if (Math.abs(b.x - a.x) * map.getDensity() <= map.getViewWidth()
							&& Math.abs(b.y - a.y) * map.getDensity() <= map.getViewHeight())
						break;
				}
				map.moveTo(new GeoPoint(box.centerX(), box.centerY()), zoom);
			}
		});
	}

	/**
	 * Shows the car serving the order and the order's start and end as markers; in follow mode the
	 * map centres on the car. A point without coordinates is not drawn. The app's controller
	 * (ESTApp.mapController) is the one the map screens (Map, the order steps' map slide) show.
	 */
	public void showCar(OrderCar car, Address from, Address to) {
		pathOverlay.car = toPoint(car.getLatitude(), car.getLongitude());
		pathOverlay.from = from == null ? null : toPoint(from.getLatitude(), from.getLongitude());
		pathOverlay.to = to == null ? null : toPoint(to.getLatitude(), to.getLongitude());
		if (map == null)
			return; // no map screen opened yet: it shows the markers when it opens
		if (mode == MODE_FOLLOW && pathOverlay.car != null)
			map.moveTo(new GeoPoint(pathOverlay.car.y, pathOverlay.car.x));
		map.invalidateView();
	}

	static PointF toPoint(Double lat, Double lon) {
		return lat == null || lon == null ? null : new PointF(lat.floatValue(), lon.floatValue());
	}

	void follow() {
		PointF[] route = pathOverlay.points;
		if (mode == MODE_FOLLOW && route != null && route.length > 0)
			map.moveTo(new GeoPoint(route[0].y, route[0].x));
	}

	public void saveState(Bundle state) {
		GeoPoint center = map.getCenter(null);
		state.putDouble("lon", center.getLongitude());
		state.putDouble("lat", center.getLatitude());
		state.putFloat("zoom", map.getZoom());
		state.putInt("mode", mode);
	}

	public void restoreState(Bundle state) {
		map.setView(state.getDouble("lon"), state.getDouble("lat"), state.getFloat("zoom"));
		setMode(state.getInt("mode"));
	}

	public void onResume() {
		map.invalidateView();
	}

	public void onPause() {
		GeoPoint center = map.getCenter(null);
		context.getSharedPreferences("themap", 0).edit()
			.putFloat("lon", (float) center.getLongitude())
			.putFloat("lat", (float) center.getLatitude())
			.putInt("zoom", Math.round(map.getZoom()))
			.apply();
	}

	/**
	 * Passes taps to the screen, holds the map still when the screen takes the drags and reports
	 * the visible area after each frame.
	 */
	class ScreenOverlay extends Overlay {

		@Override
		public boolean onSingleTap(MotionEvent ev, app.map.view.MapController controller) {
			listener.onAction(ACTION_TAP);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent evFirst, MotionEvent evCurrent, float dX, float dY,
				app.map.view.MapController controller) {
			return listener.consumesTouch();
		}

		@Override
		public void drawOverlayBounds(Canvas canvas, MapViewState state, Rect visibleRect) {
			// Drawing runs on the render thread; the screen hears on the main thread.
			view.post(new Runnable() {
				@Override
				public void run() {
					RectF bounds = map.getVisibleBounds();
					if (!bounds.equals(lastBounds)) {
						lastBounds = bounds;
						listener.onBoundsChanged(bounds);
					}
				}
			});
		}
	}
}
