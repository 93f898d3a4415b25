/*
 * Holds a named route as an array of points. setPoints maps each point's la/lo pair to the x/y of
 * a PointF; a null or empty input, or any failure while converting, leaves points null.
 */
package est.driver.user;

import android.graphics.PointF;

import est.driver.command.GpPoint;

public class PathOrder {
	public String name;
	public int type;
	public PointF[] points;
	/** The order the route was built for */
	public String orderCode;

	public void reset() {
		type = -1;
		points = null;
	}

	public void setPoints(GpPoint[] pathPoints) {
		
		if (pathPoints == null || pathPoints.length == 0) {
			points = null;
			return;
		}
		try {
			points = new PointF[pathPoints.length];
			for (int i = 0; i < points.length; i++) {
				points[i] = new PointF(pathPoints[i].getLa().floatValue(), pathPoints[i].getLo().floatValue());
			}
		} catch (Exception e) {
			points = null;
		}
	}

}
