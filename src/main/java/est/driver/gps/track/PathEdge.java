package est.driver.gps.track;

import android.graphics.PointF;

/**
 * Creates path section between two points
 */
public class PathEdge{
	/**
	 * start is mutable because cutTraveledPart moves it along the edge toward end.
	 */
	private PointF start, end;

	public PathEdge(PointF startPoint, PointF endPoint){
		start	= startPoint;
		end		= endPoint;
	}
	public PointF getStart() {
		return start;
	}
	public PointF getEnd() {
		return end;
	}
	/**
	 * Calc relative distance from given point to the PathEdge line
	 */
	public float distanceTo(PointF point) {
		return this.segmentDistance(point.x, point.y, this.start.x, this.start.y, this.end.x, this.end.y);
	}

	/**
	 * @return Relative distance between given point (pX; pY)
	 * and nearest line point (x1;y1 - x2;y2)
	 */
	public float segmentDistance(float pX, float pY, float x1, float y1, float x2, float y2) {
			float A = pX - x1,	B = pY - y1;
			float C = x2 - x1,	D = y2 - y1;

			float dot = A * C + B * D;
			float len_sq = C * C + D * D;
			// A zero-length segment keeps param at -1, so the distance is measured to x1,y1.
			float param = -1;
			if (len_sq != 0) //in case of 0 length line
				param = dot / len_sq;

			float xx, yy;

			// Clamps the projection to the segment. Example: point (2,1) against (0,0)-(1,0) gives
			// param 2, nearest (1,0), distance 1.
			if (param < 0) {
				xx = x1;
				yy = y1;
			}
			else if (param > 1) {
				xx = x2;
				yy = y2;
			}
			else {
				xx = x1 + param * C;
				yy = y1 + param * D;
			}

			float dx = pX - xx;
			float dy = pY - yy;

			return (float) Math.sqrt(dx * dx + dy * dy);
	}


	/**
	 * Cut from current edge part that already was passed,
	 * where location is projected
	 * @param point Current location
	 */
	public void cutTraveledPart(PointF point) {
		// A zero-length edge keeps its start unchanged.
		try {
			this.start = projectPoint(point.x, point.y);
		} catch (IllegalArgumentException e) {
			// zero-length edge
			System.out.println("IllegalArgumentException PathEdge cutTraveledPart "+ e.getMessage());
		}
	}

	/**
	 * Project point to line, returns projected point or edge vertices instead
	 * if perpendicular point is out of line edges
	 *
	 * @exception IllegalArgumentException Cannot define direction vector before project
	 * @param xp Projected point coordinates
	 * @param yp Projected point coordinates
	 * @return Projected point or edge vertices
	 */
	public PointF projectPoint(float xp, float yp) {
		double xa = this.start.x;
		double ya = this.start.y;

		double xab = (this.end.x - this.start.x);
		double yab = (this.end.y - this.start.y);

		if (xab == 0.0d && yab == 0.0d) {
			throw new IllegalArgumentException("Segment start equals segment end");
		}

		// t is the fraction along the edge: 0 at start, 1 at end.
		double t = ((xp - this.start.x) * xab + (yp - this.start.y) * yab) / (xab * xab + yab * yab);

		if (t < 0) {
		   return new PointF(this.start.x, this.start.y);
		}
		else if (t > 1.0) {
		   return new PointF(this.end.x, this.end.y);
		}
		else {
		   return new PointF((float)(xa + t * xab), (float)(ya + t * yab));
		}
	}
}
