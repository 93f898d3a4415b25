/*
 * Holds the fixed list of route apps and remembers the driver's choice as that list's index under
 * the "navigator" preference. getSelected turns the stored index back into an entry, and select
 * stores the index of the entry with the same title.
 */
package est.driver.utils.externalNavigation;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Известные навигаторы и выбранный водителем (ключ "navigator" в настройках)
 */
public class NavigatorList {
    private final ArrayList<ExternalNavigator> all = new ArrayList<ExternalNavigator>();
    private final SharedPreferences prefs;

    /**
     * The order of these entries is what the stored index means, so inserting or reordering
     * entries changes which navigator an existing saved choice points to.
     */
    public NavigatorList(Context context, SharedPreferences prefs) {
        this.prefs = prefs;
        all.add(new ExternalNavigator(context, "Яндекс.Навигатор", "yandexnavi://build_route_on_map?lat_to=%f&lon_to=%f", "ru.yandex.yandexnavi"));
        all.add(new ExternalNavigator(context, "Google Maps", "google.navigation:q=%f,%f", "com.google.android.apps.maps"));
        // No package, so the system offers any app that understands the geo link.
        all.add(new ExternalNavigator(context, "Другой", "geo:0,0?q=%f,%f", null));
    }

    public ArrayList<ExternalNavigator> getAll() {
        return all;
    }

    /**
     * The default -1 means nothing has been picked yet, giving null.
     */
    public ExternalNavigator getSelected() {
        int i = prefs.getInt("navigator", -1);
        return i >= 0 && i < all.size() ? all.get(i) : null;
    }

    /**
     * Matching by title lets a copy rebuilt from a Parcel, a different object, select its entry.
     */
    public void select(ExternalNavigator navigator) {
        for (int i = 0; i < all.size(); i++)
            if (all.get(i).getTitle().equals(navigator.getTitle()))
                prefs.edit().putInt("navigator", i).apply();
    }
}
