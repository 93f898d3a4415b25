/*
 * A DrawerLayout that only adds the three standard constructors, each passing straight to the
 * superclass; it overrides no behaviour.
 */
package est.driver.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The side menu's drawer (ESTApp.sideMenu.drawer).
 */
public class SideMenuDrawer extends DrawerLayout {

    public SideMenuDrawer(Context context) {
        super(context);
    }

    public SideMenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideMenuDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
