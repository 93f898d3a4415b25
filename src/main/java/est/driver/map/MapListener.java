package est.driver.map;

import android.graphics.RectF;

/**
 * What a map screen hears from its MapController.
 */
public interface MapListener {

	/** The visible area changed: left/right are longitudes, top/bottom latitudes. */
	void onBoundsChanged(RectF bounds);

	/** True when the screen takes the drags itself, so the map does not pan. */
	boolean consumesTouch();

	/** The map was tapped (hint MapController.ACTION_TAP). */
	void onAction(int hint);

	/** The map was turned off from its menu: true when the screen stepped back from it (an order's map slide). */
	default boolean onBack() {
		return false;
	}
}
