package app.map.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Base overlay. Every hook does nothing and returns false, so events pass on to the next overlay.
 * enabled is true here.
 */
public class Overlay {
	
	private boolean enabled = true;

	/**
	 * Draws the overlay into the map buffer, before it is rotated.
	 * Overlays must do the projecting themselves, as they get only the map
	 * state.
	 * 
	 * @param canvas to draw overlay on
	 * @param state current map state
	 */
	public void drawOverlay(Canvas canvas, MapViewState state) { }

	/**
	 * Called after the buffer is drawn to the screen. visibleRect is the buffer's world-pixel area
	 * at state.zoomLevel, and the drawing is not rotated with the map.
	 */
	public void drawOverlayBounds(Canvas canvas, MapViewState state, Rect visibleRect) { }

	/**
	 * Called on scroll event.
	 * 
	 * @param evFirst the event that started the scroll
	 * @param evCurrent the current move event
	 * @param dX scroll distance in X
	 * @param dY scroll distance in Y
	 * @param controller the map controller
	 * @return true if handled
	 */
	public boolean onScroll(MotionEvent evFirst, MotionEvent evCurrent, float dX, float dY,
			MapController controller) {
		return false;
	}


	/**
	 * Called on single tap event.
	 * 
	 * @param ev the tap event
	 * @param controller the map controller
	 * @return true if handled
	 */
	public boolean onSingleTap(MotionEvent ev, MapController controller) {
		return false;
	}


	/**
	 * Called on long press event.
	 * 
	 * @param ev the long press event
	 * @param controller the map controller
	 * @return true if handled
	 */
	public boolean onLongPress(MotionEvent ev, MapController controller) {
		return false;
	}

	/**
	 * Disabled overlays are neither drawn nor offered touch events.
	 */
	public boolean isEnabled() {
		return enabled;
	}	
}
