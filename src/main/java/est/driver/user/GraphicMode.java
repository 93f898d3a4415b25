/*
 * Caches the primitive-graphics preference in a static field. The first read loads it from shared
 * preferences, and the setter updates both the cache and the stored value.
 */
package est.driver.user;

import android.content.SharedPreferences;

import est.driver.ESTApp;

public class GraphicMode {
	
	static private Boolean primitiveCached;

	public static boolean isPrimitiveGraphic() {
		if (primitiveCached == null) {
			SharedPreferences prefs = ESTApp.instance.getPreferences();
			primitiveCached = prefs.getBoolean("primitiveGraphic", false);			
		}
		return primitiveCached;
	}
	
	public static void setPrimitiveGraphic(boolean value) {
		primitiveCached = value;
		ESTApp.instance.getPreferences().edit().putBoolean("primitiveGraphic", value).commit();
	}
}
