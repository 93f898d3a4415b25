package est.driver.gps.track;

import android.graphics.PointF;

import java.util.ArrayList;

import est.driver.gps.GpsFix;

/**
 * Route tracker: keeps the route as a list of {@link PathEdge} edges,
 * trims the part already passed by the current location
 * and notifies when the location goes off route ({@link RouteTracker.RouteListener})
 */
public class RouteTracker {

	/**
	 * Static, so the delay is shared by every tracker instance.
	 */
	static private long rerouteDelayMs	= 6000;	// delay [ms] between auto-reroute calls
	private RouteListener listener	= null;	// will catch "onOffRoute()"

	ArrayList<PathEdge> edges = new ArrayList<>();

	private Long lastRerouteTime		= null;	// prevent frequent route recalculating
	private PointF lastPoint		= null;	// current location
	private PathEdge nearestEdge		= null;	// edge closest to current location

	/**
	 * Change listener calls method when there is a new route
	 * or when tracker goes off the current path (location is not near route vertices)
	 */
	public interface RouteListener {
		/**
		 * Notify change route vertices
		 */
		void onPathChanged(PointF[] points);

		/**
		 * Notify when tracker goes from route vertices
		 */
		void onOffRoute();
	}

	/**
	 * Set route listener
	 */
	public void setListener(RouteListener newListener) {
		listener = newListener;
	}

	/**
	 * Calculate relative distance to route and check whether it is on route
	 * @param node Node containing GPS data
	 */
	public void onLocation(GpsFix node) {
		// x holds latitude and y holds longitude. Every distance in this class is in degrees, not
		// meters.
		lastPoint = new PointF((float)node.latitude, (float)node.longitude);
		float distance = nearestEdgeDistance();

		if (listener != null) {
			// The threshold is in degrees. For example, 0.0007 degrees of latitude is about 78 m.
			if (distance > 0.0007) {
				// when not on route
				// reroute at most once per rerouteDelayMs milliseconds
				long locationTime = System.currentTimeMillis();
				// Uses device wall-clock time, not the fix time, to throttle reroute requests.
				if (lastRerouteTime == null || locationTime - lastRerouteTime > rerouteDelayMs ) {
					lastRerouteTime = locationTime;
					listener.onOffRoute();
				}
			}
			else {
				// Only while on route is the passed part trimmed and the path sent again.
				dropTraveledEdges();
				notifyPath();
			}
		}
	}

	/**
	 * Calculate and returns the relative distance between current location
	 * and nearest edge. Saves this nearest edge into {@link #nearestEdge}
	 *
	 * @return Relative distance from current location to nearest edge
	 */
	private float nearestEdgeDistance() {
		// This sentinel is returned when there are no edges or no location. It is above the
		// threshold, so that case counts as off route.
		float minDist = 1000000;
		if (lastPoint != null) {
			nearestEdge = null;
			for (PathEdge edge : edges) {
				float dist = edge.distanceTo(lastPoint);
				// With <=, a tie goes to the later edge.
				if (dist <= minDist) {
					minDist = dist;
					nearestEdge = edge;
				}
			}
		}
		return minDist;
	}

	/**
	 * Remove from line edges vertices between start point and current location
	 */
	private void dropTraveledEdges() {

		if (lastPoint == null || nearestEdge == null)
			return;

		ArrayList<PathEdge> newEdges = new ArrayList<>();
		boolean nearestEdgeFound = false;
		// Compares by identity. Edges before the nearest one are dropped, and the nearest one is
		// shortened in place.
		for (PathEdge edge : edges) {
			if (edge == nearestEdge) {
				nearestEdgeFound = true;
				edge.cutTraveledPart(lastPoint); // cut vertices that already were passed
			}
			if (nearestEdgeFound)
				newEdges.add(edge);
		}
		edges = newEdges;
	}

	/**
	 * @return Route points: start of the first edge followed by the end of every edge
	 */
	private PointF[] buildPathPoints() {

		ArrayList<PointF> points = new ArrayList<>();
		if (edges.size() > 0) {
			// start point
			points.add(edges.get(0).getStart());
			// crossing points
			for (PathEdge edge : edges) {
				points.add(edge.getEnd());
			}
		}
		return points
				.toArray(new PointF[0]);
	}

	/**
	 * Save new path vertices, remove passed points and notify
	 * */
	public void setPath(PointF[] newNodes) {
		// A null path clears the route, and listeners receive an empty array.
		if (newNodes == null) newNodes = new PointF[0];
		edges.clear();
		PointF prev = null;
		int i = 0;
		// n points make n-1 edges, so a single point gives no edges.
		while (i < newNodes.length) {
			PointF current = newNodes[i];
			if (prev != null) {
				PathEdge edge = new PathEdge(prev, current);
				edges.add(edge);
			}
			prev = current;
			i++;
		}
		// Trims against the last known location, so a new route starts from the current position.
		nearestEdgeDistance(); // set nearestEdge
		dropTraveledEdges();
		notifyPath();
	}

	/**
	 * Send built route vertices to notification listener
	 */
	private void notifyPath() {
		if (listener != null) {
			PointF[] path = buildPathPoints();
			listener.onPathChanged(path);
		}
	}


}
