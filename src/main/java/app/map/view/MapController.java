package app.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import est.map.projection.DefaultProjection;
import est.map.projection.EquirectangularProjection;
import est.map.projection.MercatorProjection;
import est.map.projection.SphericalProjection;
import est.map.projection.TileProjection;
import est.map.projection.TileSource;
import est.map.data.GeoPoint;
import org.metalev.multitouch.controller.MultiTouchController;
import org.metalev.multitouch.controller.MultiTouchController.MultiTouchObjectCanvas;
import org.metalev.multitouch.controller.MultiTouchController.PointInfo;
import org.metalev.multitouch.controller.MultiTouchController.PositionAndScale;
import est.map.tileprovider.TileProvider;

import java.util.ArrayList;

/**
 * Contains interaction logic for map, offers means to apply controls to
 * the map view.
 */
public class MapController  implements MultiTouchObjectCanvas<Object> {
	/** Inverse log of the scale step used to convert between zoom and gesture scale */
	private final static double inverseLogZoomStep = 1d / Math.log(1.5384615384615383d);
	/** Current map center */
	private GeoPoint center;
	/** Conversion scale from pixels at current zoom level to screen */
	private float density;
	/** Tile projection type */
	private TileSource projection;
	private TileProvider tileProvider;
	Context context;

	/** Render buffer bitmap and its canvas */
	protected Bitmap bitmap = null;
	protected Canvas canvas = null;

	/** Current map view implementation */
	public MapWidget view = null;

	/** Current map rotation in degrees */
	private float rotation;
	/** Current zoom level is [TileSource.minZoom, TileSource.maxZoom + 2] */
	private float zoom;
	/** Tilt in degrees, kept between 0 and 89 */
	public float tilt;
	/** If true, tilting is enabled */
	private boolean tiltEnabled;
	/** If true, rotating is enabled */
	private boolean rotateEnabled;

	/** Offset of the render center in pixels */
	private float offsetX;
	private float offsetY;

	private ArrayList<Overlay> overlays; 
	
	private GestureDetector gestureDetector;
	private MultiTouchController<Object> scaleRotateDetector;

	final static int IDLE = 0;
	final static int TILT = 2;
	
	private int state;	/* see IDLE, TILT */
	public int mapType;
	public long timestamp;

	/** true while an animation is running */
	private boolean interacting; 
	/**
	 * Written by ZoomAnimation and committed by endInteraction.
	 */
	private float targetZoom, targetRotation; 
	private GeoPoint targetCenter;

	public MapController(Context context) {
		this.overlays = new ArrayList<Overlay>();
		this.center = new GeoPoint(0, 0);
		this.offsetX = 0;
		this.offsetY = 0;
		this.tilt = 0;
		this.state = IDLE;
		this.density = 1f;

		this.mapType = 0;
		this.timestamp = 0;
		this.interacting = false;
		this.targetZoom = 0;
		this.targetRotation = 0;
		this.targetCenter = null;

		bitmap = null;
		canvas = null;
		view = null;

		scaleRotateDetector = new MultiTouchController<Object>(this, false);
		gestureDetector = new GestureDetector(context, new GestureListener());

		// Stored density from preferences, default 2. setDensityMode writes the same key.
		density = context.getSharedPreferences("themap", 0).getFloat("density", 2);
		// Keeps the application context rather than the one passed in.
		this.context = context.getApplicationContext();
	}

	public int getState() {
		return state;
	}

	@Override
	public Object getDraggableObjectAtPoint(PointInfo startEvent) {
		return this;
	}

	/** Gesture detector callbacks */
	@Override
	public void getPositionAndScale(Object target, PositionAndScale evc) {
		// Gesture scale is step^zoom. Example: zoom 2 gives 1.538² ≈ 2.37. Rotation is converted
		// from degrees to radians.
		evc.set(0, 0, true, (float) Math.exp(getZoom() / inverseLogZoomStep),
			false, 0, 0, true, getRotation() / 180.0F * (float) Math.PI);
	}

	@Override
	public void selectObject(Object target, PointInfo startEvent) {
	}

	@Override
	public boolean setPositionAndScale(Object target, PositionAndScale evc, PointInfo startEvent) {
		// Inverse of the mapping in applyCurrentTransform: zoom = ln(scale) / ln(step). setZoom
		// clamps the result.
		setZoom((float)(Math.log(evc.getScale()) * inverseLogZoomStep));
		// In TILT state the rotation is left unchanged.
		if (getState() != TILT) {
			if (getRotateEnabled())
				setRotation(evc.getAngle() / (float) Math.PI * 180.0F);
			else
				setRotation(0);
		}
		return true;
	}

	/**
	 * Handle a touch event.
	 * 
	 * @param ev the touch event
	 * @return True if handled.
	 */
	public boolean handleTouch(MotionEvent ev) {
		/* offer event to the detectors */
		if (scaleRotateDetector == null || !scaleRotateDetector.onTouchEvent(ev)) {
			if (!gestureDetector.onTouchEvent(ev)) {
			}
		}
		return true;
	}
	
	/**
	 * Implement gesture events.
	 */
	private class GestureListener implements GestureDetector.OnGestureListener {
		public boolean onDown(MotionEvent ev) {
			// Returning true lets GestureDetector go on to report scrolls and taps.
			return true;
		}

		public void onLongPress(MotionEvent ev) {
			dispatchLongPress(ev);
		}

		public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float dx, float dy) {
			// Overlays get the scroll first. The map pans only if none accepts it.
			if (!dispatchScroll(ev1, ev2, dx, dy))
				scrollBy(dx, dy);
			return true;
		}

		public void onShowPress(MotionEvent ev) {
		}

		public boolean onSingleTapUp(MotionEvent ev) {
			return dispatchSingleTap(ev);
		}

		public boolean onFling(MotionEvent ev1, MotionEvent ev2, float vX, float vY) {
			return true;
		}
	}

	boolean canZoomIn(MapViewState state) {
		// True while zoomFactor can still decrease. zoomOut uses this check.
		return state.zoomFactor > TileSource.minZoom;
	}

	boolean canZoomOut(MapViewState state) {
		return state.zoomFactor < TileSource.maxZoom + 2;
	}

	public void zoomIn() {
		if (view == null)
			return;

		MapViewState state = createMapState();
		/* no zoom if we are currently changing */
		if (!interacting && canZoomOut(state)) {
			ZoomAnimation anim = new ZoomAnimation(getZoom() + 1, state);
			view.getYourSelf().startAnimation(anim);
		}
	}

	public void zoomOut() {
		if (view == null)
			return;

		MapViewState state = createMapState();
		/* no zoom if we are currently changing */
		if (!interacting && canZoomIn(state)) {
			ZoomAnimation anim = new ZoomAnimation(getZoom() - 1, state);
			view.getYourSelf().startAnimation(anim);
		}
	}

	/* animation support */

	public void beginInteraction() {
		interacting = true;
	}

	public void endInteraction() {
		interacting = false;
		// Each setter redraws. targetCenter is null unless the animation set a centre.
		setZoom(targetZoom);
		setRotation(targetRotation);
		if (targetCenter != null)
			setCenter(targetCenter);
	}

	public void animateTo(GeoPoint target, float newZoom, float newRotation, boolean ignoreRotation) {
		if (view == null)
			return;

		MapViewState state = createMapState();
		// When ignoreRotation is false, the current rotation replaces newRotation. With rotation
		// disabled, it is always 0.
		if (!ignoreRotation)
			newRotation = (float) state.rotation;
		if (!getRotateEnabled())
			newRotation = 0f;

		ZoomAnimation anim = new ZoomAnimation(newZoom, newRotation, target, state);
		view.getYourSelf().startAnimation(anim);
	}

	/**
	 * Initialize after construction is completed, start managers and
	 * install basic overlays.
	 */
	public void initialize(TileSource tileSource, double longitude, double latitude, int zoomLevel) {
		projection = tileSource;
		// The Handler binds to the calling thread's Looper. Provider messages trigger a redraw.
		tileProvider = new TileProvider(context, tileSource,
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					invalidateView();
				}
			});

		// Order sets draw order: coarse tiles from one level up go underneath, current-level tiles
		// on top.
		overlays.add(new TileOverlay(tileProvider, 1));
		overlays.add(new TileOverlay(tileProvider, 0));

		center.set(longitude, latitude);
		// Must come after the tile provider is created, because setZoom uses it.
		setZoom((float) zoomLevel);
		rotation = 0;
	}

	/**
	 * Add a new overlay at the end of the overlay list, unless it is already present.
	 * 
	 * @param o new overlay
	 */
	public synchronized void addOverlay(Overlay o) {
		// Compares by identity, so equal but distinct overlays are both added.
		for (Overlay o1 : overlays) {
			if (o1 == o)
				return;
		}
		overlays.add(o);
	}

	/**
	 * Returns the live list. drawMap iterates it under the controller lock.
	 */
	public ArrayList<Overlay> getOverlays() {
		return overlays;
	}

	public synchronized void setState(int state) {
		this.state = state;
	}

	public synchronized void setTiltEnabled(boolean enabled) {
		tiltEnabled = enabled;
		if (!tiltEnabled)
			tilt = 0;
		invalidateView();
	}

	public synchronized void setRotateEnabled(boolean enabled) {
		rotateEnabled = enabled;
		if (!rotateEnabled)
			rotation = 0;
		invalidateView();
	}

	public boolean getRotateEnabled() {
		return rotateEnabled;
	}

	public float getDensity() {
		return density;
	}

	public int getZoomLevel() {
		return projection.toZoomLevel(zoom);
	}

	public float getScale() {
		// Example: zoom 5.5 at integer level 5 gives 2^0.5 ≈ 1.414.
		return (float) Math.pow(2.0D, zoom - getZoomLevel());
	}

	public float getRotation() {
		return rotation;
	}

	public synchronized void setRotation(float newRotation) {
		rotation = newRotation;
		invalidateView();
	}

	public synchronized void moveTo(GeoPoint newCenter, int zoomLevel) {
		// Passes false, so the current rotation is kept.
		animateTo(newCenter, zoomLevel, rotation, false);
	}

	public synchronized void moveTo(GeoPoint newCenter) {
		animateTo(newCenter, zoom, rotation, false);
	}

	public TileSource getProjection() {
		return projection;
	}

	public synchronized void setTileSource(TileSource newProjection) {
		tileProvider.setTileSource(newProjection);
		projection = newProjection;
		invalidateView();
	}

	public GeoPoint getCenter(GeoPoint target) {
		if (target == null) {
			target = new GeoPoint(center);
		}
		else {
			target.set(center.getLongitude(), center.getLatitude());
		}
		return target;
	}

	public synchronized void setCenter(GeoPoint newCenter) {
		center.set(newCenter.getLongitude(), newCenter.getLatitude());
		invalidateView();
	}

	public synchronized void setView(double longitude, double latitude, float zoomLevel) {
		center.set(longitude, latitude);
		setZoom(zoomLevel);
		invalidateView();
	}

	public float getZoom() {
		return zoom;
	}

	public void adjustTilt(boolean increase) {
		// Tilt moves in steps of 1 and stays within 0..89.
		if (increase && tilt < 89) {
			tilt += 1;
			invalidateView();
		}
		else if (!increase && tilt > 0) {
			tilt -= 1;
			invalidateView();
		}
	}

	/**
	 * Create a map view state object that contains all state information to render
	 * the map image including rotation, scaling and offset.
	 * 
	 * @return new map view state object
	 */
	public synchronized MapViewState createMapState() {
		MapViewState result = new MapViewState();
		result.centerX = center.getLongitude();
		result.centerY = center.getLatitude();
		result.zoomFactor = zoom;
		result.rotation = rotation;
		result.pivotX = offsetX;
		result.pivotY = offsetY;
		// Tilt travels in minScale.
		result.minScale = tilt;
		result.zoomLevel = getZoomLevel();
		result.scale = getScale();
		result.mapView = this;
		return result;
	}

	/**
	 * Requests a redraw of the map view.
	 */
    public void invalidateView() {
		if (view != null)
			view.show();
	}

    public synchronized void scrollBy(float dX, float dY) {
    	/* map center in pixels */
		PointF center = projection.toWorldPixel(this.center.getLongitude(),
			this.center.getLatitude(), zoom, null);

		double x, y;
		// Rotates the screen delta into map axes. Example: rotation 90 with dX 10, dY 0 gives x ≈
		// 0 and y = -10, then -5 at density 2.
		x = dX * Math.cos(rotation * Math.PI / 180.0) + dY * Math.sin(rotation * Math.PI / 180.0);
		y = -dX * Math.sin(rotation * Math.PI / 180.0) + dY * Math.cos(rotation * Math.PI / 180.0);
		x /= density;
		y /= density;

		float scale = getScale();
		center.x = (float) (x / scale + center.x);
		center.y = (float) (center.y + y / scale);
		
		// Writes the new centre into the existing center object.
		projection.toGeo(center.x, center.y, zoom, this.center);

		invalidateView();
	}

	/**
	 * Offer a scroll event to overlays. Will stop at the first accepting overlay.
	 * 
	 * @param ev1 the event that started the scroll action
	 * @param ev2 the current move event
	 * @param dX scroll X value
	 * @param dY scroll Y value
	 * @return true if accepted, false otherwise
	 */
	public synchronized boolean dispatchScroll(MotionEvent ev1, MotionEvent ev2, float dX, float dY) {
		// Overlays are asked in list order, and the first to accept wins.
		for (Overlay overlay : overlays) {
			if (overlay.isEnabled() && overlay.onScroll(ev1, ev2, dX, dY, this))
				return true;
		}
		return false;
	}
	
	/**
	 * Offer a single tap event to overlays. Will stop at the first accepting overlay.
	 * 
	 * @param ev the event that caused the single tap action
	 * @return true if accepted, false otherwise
	 */
	public synchronized boolean dispatchSingleTap(MotionEvent ev) {
		for (Overlay overlay : overlays) {
			if (overlay.isEnabled() && overlay.onSingleTap(ev, this))
				return true;
		}
		return false;
	}
	
	/**
	 * Offer a long press event to overlays. Will stop at the first accepting overlay.
	 * 
	 * @param ev the event that caused the long press action
	 */
	public synchronized void dispatchLongPress(MotionEvent ev) {
		for (Overlay overlay : overlays) {
			if (overlay.isEnabled() && overlay.onLongPress(ev, this))
				break;
		}
	}

	/**
	 * Animate the zoom action.
	 */
	class ZoomAnimation extends Animation {
		MapViewState startState;		
		boolean zoomChanged;
		boolean rotationChanged;
		boolean positionChanged;

		void configure() {
			// 400 ms, linear. With no fill-after, the final values come from endInteraction.
			setDuration(400);
			setRepeatCount(0);
			setFillAfter(false);
			setInterpolator(new LinearInterpolator());
			zoomChanged = false;
			rotationChanged = false;
			positionChanged = false;
			// Targets start at the anchor values, so an unchanged zoom or rotation commits the
			// start values.
			targetZoom = startState.zoomFactor;
			targetRotation = (float) startState.rotation;
			targetCenter = null;
		}

		public ZoomAnimation(float target, MapViewState anchor) {
			startState = anchor;
			configure();
			setTargetZoom(target);
		}

		public ZoomAnimation(float zoomLevel, float rotation, GeoPoint position, MapViewState anchor) {
			startState = anchor;
			configure();
			setTargetZoom(zoomLevel);
			setTargetRotation(rotation);
			setTargetCenter(position);
		}

		void setTargetZoom(float target) {
			// No interpolation when the target equals the start.
			if (target != startState.zoomFactor) {
				zoomChanged = true;
				targetZoom = target;
			}
		}

		void setTargetRotation(float target) {
			if (target != startState.rotation) {
				rotationChanged = true;
				targetRotation = target;
			}
		}

		void setTargetCenter(GeoPoint target) {
			positionChanged = true;
			targetCenter = target;
		}

		@Override
	    public void applyTransformation(float time, Transformation t) {
			if (zoomChanged)
				setZoom((targetZoom - startState.zoomFactor) * time + startState.zoomFactor);
			if (rotationChanged)
				setRotation((targetRotation  - (float) startState.rotation) * time + (float) startState.rotation);
			if (positionChanged) {
				// Linear in longitude and latitude. Example: 10 to 20 at time 0.25 gives 12.5.
				double x = (targetCenter.getLongitude() - startState.centerX) * time + startState.centerX;
				double y = (targetCenter.getLatitude() - startState.centerY) * time + startState.centerY;
				setCenter(new GeoPoint(x, y));
			}
	    }
	}

	/**
	 * Get view width.
	 * 
	 * @return width of the view in pixels or 1000 if view is not set 
	 */
	public int getViewWidth() {
		return view != null ? view.getYourSelf().getWidth() : 1000;
	}

	/**
	 * Get view height.
	 * 
	 * @return height of the view in pixels or 1000 if view is not set 
	 */
	public int getViewHeight() {
		return view != null ? view.getYourSelf().getHeight() : 1000;
	}

	/**
	 * Get the geographic coordinates of the visible part of the view.
	 * 
	 * @return visible geographic (lon, lat) range on the map
	 */
	public RectF getVisibleBounds() {
		MapViewState state = createMapState();
		
		// Example: width 1080, density 2, scale 1.414 gives ≈ 382 world pixels. Unlike drawMap,
		// rotation and pivot offset are ignored.
		float widthPx = getViewWidth() / getDensity() / state.scale; 
		float heightPx = getViewHeight() / getDensity() / state.scale;

		PointF pixels = projection.toWorldPixel(state.centerX, state.centerY,
				state.zoomLevel, null);
		
		Rect rect = new Rect();
		rect.left = (int)(pixels.x - widthPx / 2);
		rect.right = (int)(rect.left + widthPx);
		rect.top = (int)(pixels.y - heightPx / 2);
		rect.bottom = (int)(rect.top + heightPx);

		GeoPoint tl = projection.toGeo((float) rect.left, (float) rect.top, (float) (state.zoomLevel), (GeoPoint)null);
		GeoPoint br = projection.toGeo((float) rect.right, (float) rect.bottom, (float) (state.zoomLevel), (GeoPoint)null);

		return new RectF((float) tl.getLongitude(), (float) tl.getLatitude(),
				(float) br.getLongitude(), (float) br.getLatitude());		
	}
    
	/** Set the display density mode: 0 for density 1, otherwise density 2 */
	public void setDensityMode(int mode, Context context) {
		if (mode == 0)
			density = 1;
		else
			density = 2;
		// commit writes synchronously before returning.
		context.getSharedPreferences("themap", 0).edit()
			.putFloat("density", density).commit();
		invalidateView();
	}

	/** Get the stored display density mode: 1 if density is 2, otherwise 0 */
	public int getDensityMode(Context context) {
		// A missing value reads as 2 and gives mode 1. Any stored value other than 2 gives mode 0.
		return context.getSharedPreferences("themap", 0).getFloat("density", 2) == 2 ? 1 : 0;
	}

	/** Create a tile projection from key */
	public static TileSource createProjection(int key) {
		TileSource result;
		// Unknown keys, including 0, give DefaultProjection.
		switch (key) {
		case 1 : result = new EquirectangularProjection();
				 break;
		case 2 : result = new MercatorProjection();
				 break;
		case 3 : result = new SphericalProjection();
				 break;
		case 4 : result = new TileProjection();
				 break;
		default: result = new DefaultProjection();
		}
		return result;
	}
	
	/**
	 * Set the zoom level.
	 * @param zoomLevel new zoom level
	 */
	public synchronized void setZoom(float zoomLevel) {
		// Clamped to [minZoom, maxZoom + 2]. Requires initialize() to have created the tile
		// provider.
		if (zoomLevel < TileSource.minZoom)
			zoom = TileSource.minZoom;
		else if (zoomLevel > TileSource.maxZoom + 2)
			zoom = TileSource.maxZoom + 2;
		else
			zoom = zoomLevel;
		tileProvider.setZoom(getZoomLevel());
		invalidateView();
	}
}
