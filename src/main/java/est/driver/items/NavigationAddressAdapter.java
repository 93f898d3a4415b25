/*
 * Lists addresses to hand to an external navigator, filtered on the address name that nameOf
 * returns. getAddressFilter exposes the base adapter's text filter. getAddress reads from the base
 * adapter's shown list, the same list the filter works on.
 */
package est.driver.items;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.Filter;

import est.driver.utils.externalNavigation.NavigationAddress;

import java.util.ArrayList;

/**
 * Адаптер списка адресов для внешнего навигатора с фильтром по тексту
 */
public class NavigationAddressAdapter extends TextFilterAdapter<NavigationAddress> {

    public NavigationAddressAdapter(Activity activity, ArrayList<NavigationAddress> addresses, Typeface typeface) {
        super(activity, addresses, typeface);
    }

    @Override
    protected String nameOf(NavigationAddress address) {
        return address.getName();
    }

    public Filter getAddressFilter() {
        return textFilter();
    }

    public NavigationAddress getAddress(int position) {
        return shown.get(position);
    }
}
