package est.driver.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import app.map.view.MapViewState;
import app.map.view.Overlay;
import est.map.projection.TileSource;

/**
 * Draws the route as a line through its points (x latitude, y longitude).
 */
class PathOverlay extends Overlay {

	volatile PointF[] points;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	PathOverlay() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setColor(0xcc2060ff);
	}

	@Override
	public void drawOverlay(Canvas canvas, MapViewState state) {
		PointF[] route = points;
		if (route == null || route.length < 2)
			return;
		TileSource proj = state.mapView.getProjection();
		// The buffer's origin is the top left corner of the drawn area.
		PointF origin = proj.toWorldPixel(state.startGeo.getLongitude(), state.startGeo.getLatitude(), state.zoomLevel, null);
		PointF p = new PointF();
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
}
