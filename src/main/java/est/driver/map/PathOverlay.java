/*
 * Draws the route and the three markers on each frame. Their fields are volatile, so values
 * replaced from another thread are seen at the next draw. Each point is projected to world pixels
 * at the frame's zoom, then shifted by the pixel of the frame's top-left corner to get canvas
 * coordinates.
 */
package est.driver.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import app.map.view.MapViewState;
import app.map.view.Overlay;
import est.map.projection.TileSource;

/**
 * Draws the route as a line through its points (x latitude, y longitude), and the order's car,
 * start and end as dots.
 */
class PathOverlay extends Overlay {

	volatile PointF[] points;
	volatile PointF car, from, to;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	PathOverlay() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setColor(0xcc2060ff);
	}

	@Override
	public void drawOverlay(Canvas canvas, MapViewState state) {
		// Reads the field once, so a route swapped in mid-frame cannot mix two arrays.
		PointF[] route = points;
		TileSource proj = state.mapView.getProjection();
		// The buffer's origin is the top left corner of the drawn area.
		PointF origin = proj.toWorldPixel(state.startGeo.getLongitude(), state.startGeo.getLatitude(), state.zoomLevel, null);
		PointF p = new PointF();
		drawMarker(canvas, proj, state, origin, from, 0xff20a040, 10);
		drawMarker(canvas, proj, state, origin, to, 0xffd03030, 10);
		// The car is drawn last and largest, so it sits over the start and end dots.
		drawMarker(canvas, proj, state, origin, car, 0xffffc000, 14);
		// The markers still draw without a route; a single point makes no line.
		if (route == null || route.length < 2)
			return;
		Path path = new Path();
		for (int i = 0; i < route.length; i++) {
			proj.toWorldPixel(route[i].y, route[i].x, state.zoomLevel, p);
			if (i == 0)
				path.moveTo(p.x - origin.x, p.y - origin.y);
			else
				path.lineTo(p.x - origin.x, p.y - origin.y);
		}
		canvas.drawPath(path, paint);
	}

	void drawMarker(Canvas canvas, TileSource proj, MapViewState state, PointF origin, PointF point, int color, float radius) {
		if (point == null)
			return;
		PointF p = proj.toWorldPixel(point.y, point.x, state.zoomLevel, null);
		markerPaint.setColor(color);
		canvas.drawCircle(p.x - origin.x, p.y - origin.y, radius, markerPaint);
	}
}
