package app.map.view;

import android.view.View;

/**
 * A view that shows the map of a bound MapController.
 */
public interface MapWidget {

	void bind(MapController controller);

	/** Requests a redraw. */
	void show();

	View getYourSelf();

	void hide();

	void dispose();
}
