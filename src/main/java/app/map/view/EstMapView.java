/*
 * Draws the map onto a SurfaceView from a background thread. Controller calls reach show or
 * invalidate, which mark the view dirty. The thread started in surfaceCreated checks that flag
 * every 10 ms and calls renderFrame, which locks the surface canvas and runs drawMap. drawMap
 * first draws enabled overlays into the controller's shared buffer bitmap. It then copies the
 * buffer to the screen with density, rotation and scale applied, and finally lets overlays draw
 * their bounds directly on the surface. bind must be called before frames can render, and
 * surfaceDestroyed stops the thread.
 */
package app.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import est.map.projection.TileSource;
import est.map.data.GeoPoint;

import java.util.ArrayList;

public class EstMapView extends SurfaceView implements SurfaceHolder.Callback, MapWidget {

	/**
	 * Set by bind and cleared by releaseController. Render and touch paths read it, and drawMap
	 * locks on it, so the controller's synchronized setters wait while a frame draws.
	 */
	public MapController controller;
	Thread renderThread;

	Paint paint = new Paint();
	Rect visibleRect = new Rect();
	/**
	 * Both flags are volatile because the UI thread writes them and the render thread reads them;
	 * clearing surfaceReady also ends the render loop.
	 */
	volatile boolean surfaceReady = false;
	volatile boolean dirty = false;

	public EstMapView(Context context, boolean simple) {
		super(context);
		getHolder().addCallback(this);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		controller = null;

		// Simple mode turns off dithering and filtering for the scaled, rotated copy of the buffer
		// onto the screen.
		paint.setDither(!simple);
		paint.setFilterBitmap(!simple);
	}

	@Override
	public void bind(MapController controller) {
		// Detaching the previous controller first means it no longer points its view field at this
		// view.
		releaseController();
		this.controller = controller;
		// This back reference lets the controller's invalidateView call show here.
		controller.view = this;
	}

	public void releaseController() {
		if (controller != null)
			controller.view = null;
		controller = null;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * Renders the map image.
	 * 
	 * @param canvas to render map image on
	 * @param state map view state to render
	 */
	public void drawMap(Canvas canvas, MapViewState state) {
		if (state.zoomFactor == 0 || controller == null) {
			Log.e("OGL", "renderMap NULL");
			return;
		}

		synchronized (controller) {
			TileSource proj = controller.getProjection();
			ArrayList<Overlay> overlays = controller.getOverlays();

			/* prepare buffer bitmap */
			Point center = getRenderSize(null);
			// The buffer is rebuilt only when it is missing or the render size changed, for
			// example after rotation is toggled or the surface is resized. The old bitmap is
			// recycled first.
			if (controller.bitmap == null || controller.canvas == null 
					|| controller.bitmap.getWidth() != center.x
					|| controller.bitmap.getHeight() != center.y) {
				if (controller.bitmap != null)
					controller.bitmap.recycle();
				controller.bitmap = Bitmap.createBitmap(center.x, center.y, Bitmap.Config.RGB_565);
				controller.canvas = new Canvas(controller.bitmap);
			}
			
			/* clear buffer bitmap */
			controller.canvas.drawColor(0xffcccccc);

			/* map center in pixels */
			PointF globalXy = new PointF((float)(state.pivotX / state.scale), (float)(state.pivotY / state.scale));
			// Dividing pivotX and pivotY by scale above puts the offset in world pixels at
			// zoomLevel, the same units as pixels.
			PointF pixels = proj.toWorldPixel(state.centerX, state.centerY, state.zoomLevel, null);
			float height = center.y;
			float width = center.x;
			// Without rotation the buffer canvas is scaled by state.scale below, so it spans fewer
			// world pixels. For example, a 540x960 buffer at scale 1.5 covers 360x640.
			if (!controller.getRotateEnabled()) {
				width /= state.scale;
				height /= state.scale;
			}

			/* render area in pixels */
			visibleRect.left = (int)(pixels.x - width / 2 - globalXy.x);
			// The rectangle is centered on the map center and shifted by the pivot offset. Its
			// corners, converted to geo points, go to state.setEndpoints before any overlay draws.
			visibleRect.right = (int)(visibleRect.left + width);
			visibleRect.top = (int)(pixels.y - height / 2 - globalXy.y);
			visibleRect.bottom = (int)(visibleRect.top + height);

			/* render area in map coordinates */
			state.setEndpoints(
				proj.toGeo((float) visibleRect.left, (float) visibleRect.top, (float) (state.zoomLevel), (GeoPoint)null),
				proj.toGeo((float) visibleRect.right, (float) visibleRect.bottom, (float) (state.zoomLevel), (GeoPoint)null));

			Matrix matrix = new Matrix();
			// Only the non-rotating path scales the buffer canvas; with rotation enabled, the
			// scale is applied in the screen matrix instead.
			if (!controller.getRotateEnabled()) {
				matrix.setScale(state.scale, state.scale);
				controller.canvas.setMatrix(matrix);
			}

			/* first pass draw overlays to buffer */
			for (Overlay overlay : overlays) {
				if (overlay.isEnabled()) {
					overlay.drawOverlay(controller.canvas, state);
				}
			}

			// Screen transform, in order: move the buffer center to the origin, scale by density,
			// rotate by state.rotation, then move to the view center.
			matrix = new Matrix();
			matrix.setTranslate(-center.x / 2, -center.y / 2);
			matrix.postScale(controller.getDensity(), controller.getDensity());	/* scale by screen density */
			matrix.postRotate((float) state.rotation);
			matrix.postTranslate(getWidth() / 2, getHeight() / 2);
			if (controller.getRotateEnabled()) {
				// Scaling around the view center keeps the map center fixed on screen as the zoom
				// scale grows.
				matrix.postScale((float) state.scale, (float) state.scale, getWidth() / 2, getHeight() / 2);
			}
			
			/* second pass to screen */
			canvas.drawColor(0xffcccccc);
			canvas.drawBitmap(controller.bitmap, matrix, paint);

			/* render bounds overlays directly onto canvas */
			for (Overlay overlay : overlays) {
				if (overlay.isEnabled()) {
					// Runs after the bitmap copy, so these draw over the map on the surface
					// canvas, given the world-pixel visibleRect.
					overlay.drawOverlayBounds(canvas, state, visibleRect);
				}
			}
		}
	}

	/**
	 * Get effective render area size for current map state.
	 * 
	 * @param target Point object to hold return value or null
	 * @return adjust effective render area
	 */
	public Point getRenderSize(Point target) {
		if (target == null)
			target = new Point();

		if (controller.getRotateEnabled()) {
			/* special case to cover full screen when rotated */
			int longerEdge = getHeight() > getWidth() ? getHeight() : getWidth();
			/* side of a square that covers the screen at any rotation, rounded up to an even size */
			int size = (int) (longerEdge * Math.sqrt(2) / controller.getDensity());
			// Example: a 1080x1920 view at density 2 gives 1920 * 1.414 / 2 = 1357.6, truncated to
			// 1357 and raised to 1358.
			size = size % 2 == 1 ? size + 1 : size;
			target.x = size;
			target.y = size;
		}
		else {
			/* no rotation, full screen with no margin */
			target.x = (int) (getWidth() / (controller.getDensity()));
			target.y = (int) (getHeight() / (controller.getDensity()));
		}
		return target;
	}

	/**
	 * Event handler called on animation start.
	 */
	@Override
	protected void onAnimationStart() {
		// While a ZoomAnimation started on this view runs, beginInteraction makes zoomIn and
		// zoomOut ignore requests.
		controller.beginInteraction();
		super.onAnimationStart();
	}

	/**
	 * Event handler called on animation end.
	 */
	@Override
	protected void onAnimationEnd() {
		clearAnimation();
		// Applies the animation's target zoom, rotation and center as final values once the
		// animation is cleared.
		controller.endInteraction();
		super.onAnimationEnd();
	}

	@Override
	public void show() {
		// Only sets the flag; the render thread draws the frame on its next check, within about 10
		// ms.
		dirty = true;
	}

	@Override
	public void invalidate() {
		dirty = true;
		super.invalidate();
	}

	/**
	 * Start rendering the image.
	 */
	void renderFrame() {
		// Requests made before the surface exists or without a controller are dropped, because
		// dirty was already cleared.
		if (!surfaceReady || controller == null)
			return;

		SurfaceHolder holder = getHolder();
		if (holder == null) {
			Log.d("OGL", "getHolder null");
			return;
		}

		Canvas canvas = null;
		// Any Throwable from drawing is logged and swallowed, so the render loop keeps running.
		try {
			canvas = holder.lockCanvas();
			if (canvas == null) {
				Log.d("OGL", "lockCanvas null");
				return;
			}

			MapViewState state = controller.createMapState();
			drawMap(canvas, state);
		}
		catch (Throwable e) {
			e.printStackTrace();
			Log.d("OGL", "lockCanvas exc " + e.getMessage());
		}
		finally {
			try {
				// A canvas that lockCanvas returned is always posted, even after a drawing
				// failure.
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.d("OGL", "unlockCanvas exc " + e.getMessage());
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		surfaceReady = true;
		Log.e("OGL", "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		Log.e("OGL", "surfaceCreated");

		renderThread = new Thread() {
			@Override
			public void run() {
				while (surfaceReady) {
					if (dirty) {
						// Clearing dirty before rendering means an invalidate that arrives during
						// a frame schedules another frame.
						dirty = false;
						renderFrame();
					}
					synchronized (this) {
						try {
							// An interrupt from surfaceDestroyed cuts the sleep short; the
							// exception is ignored and the loop exits once surfaceReady is false.
							sleep(10);
						}
						catch (Exception e) {
						}
					}
				}
				Log.w("EstMapView drawSurf", "STOP " + toString());
			}
		};
		renderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing surfaceReady stops the loop, and join waits for the thread, so no frame is
		// drawn after the surface is destroyed.
		surfaceReady = false;
		if (renderThread != null) {
			Thread thread = renderThread;
			renderThread = null;
			thread.interrupt();
			try {
				thread.join();
			}
			catch (InterruptedException e) {
				// Restores the interrupt status of the calling thread.
				Thread.currentThread().interrupt();
			}
		}
		Log.e("OGL", "surfaceDestroyed");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (controller != null) {
			// Every touch goes to the controller's gesture detectors; with no controller the event
			// is reported as unhandled.
			return controller.handleTouch(ev);
		}
		return false;
	}

	@Override
	public View getYourSelf() {
		return this;
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
	}

	public void setSimpleMode(boolean simple) {
		paint.setDither(!simple);
		paint.setFilterBitmap(!simple);
	}
}
