/*
 * Presents the map through a GLSurfaceView under the same MapWidget protocol as the canvas view.
 * bind links the controller back to this view, and touches plus animation start and end are passed
 * to the controller. hide and dispose pause the GL rendering thread.
 */
package app.map.view;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

public class EstMapViewGL extends GLSurfaceView implements MapWidget {

	private MapController controller;
    
    protected EstMapViewGL() {
        super(null);
    }

	@Override
	public void bind(MapController controller) {
		releaseController();
		this.controller = controller;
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
	 * Event handler called on animation start.
	 */
	@Override
	protected void onAnimationStart() {
		controller.beginInteraction();
		super.onAnimationStart();
	}

	/**
	 * Event handler called on animation end.
	 */
	@Override
	protected void onAnimationEnd() {
		clearAnimation();
		controller.endInteraction();
		super.onAnimationEnd();
	}

	@Override
	public void show() {
		// Asks the GL thread to draw a frame; the controller reaches this through invalidateView.
		requestRender();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (controller != null) {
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
		super.onPause();
	}

	@Override
	public void dispose() {
		// Stops the GL rendering thread from drawing further frames.
		super.onPause();
	}

	public void setSimpleMode(boolean simple) {
	}

}
