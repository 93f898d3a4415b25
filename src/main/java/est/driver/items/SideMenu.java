/*
 * Builds the side drawer's menu in code and routes its clicks. attach finds the drawer, listens to
 * it, and fills the panel with one item per entry of IDS and TEXTS plus a logout item. Clicking an
 * item calls open(id), which picks the screen by id and by sign-in state; screens then call
 * selectItem so the matching item is highlighted. Drawer events and logout reach the optional
 * state listener as ints. open, close, toggle and setEnabled touch the drawer only after attach
 * has found it.
 */
package est.driver.items;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import est.auth.callbacks.IntCallback;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.SideMenuDrawer;
import est.driver.common.TransitionType;
import est.driver.json.DriverFinance;

/**
 * The main menu in the side drawer. Its items open the drawer's screens; the screens mark their
 * item with selectItem (0 Home, 1 Referral, 2 Settings, 3 About, -1 Cash account, -2 Passengers,
 * -3 Drivers, -4 Driver card/orders). The state listener hears 0 when the driver leaves the
 * profile, 1 when a drag starts, 2 while the drawer settles, 3 opened and 4 closed.
 */
public class SideMenu {

    /**
     * IDS and TEXTS are parallel: item i shows TEXTS[i] and opens the screen with id IDS[i].
     */
    static final int[] IDS = { 0, 1, 2, 3, -1, -2, -3, -4 };
    static final int[] TEXTS = { R.string.side_home, R.string.side_referral, R.string.side_settings, R.string.side_about,
            R.string.side_cash, R.string.side_passengers, R.string.side_drivers, R.string.side_orders };

    public SideMenuDrawer drawer;
    public boolean swipeEnabled = true;
    /**
     * Kept in step with the drawer's opened and closed callbacks.
     */
    public boolean opened;
    /**
     * When true, open(int) closes the drawer before it switches the screen.
     */
    public boolean autoClose = true;
    public boolean navigationEnabled = true;

    private ESTActivity activity;
    private IntCallback stateListener;
    /**
     * Only the IDS items are kept here, so the logout item is never highlighted.
     */
    private final TextView[] items = new TextView[IDS.length];
    /**
     * Holds an id, not an index; the default 0 highlights Home.
     */
    private int selected = 0;

    /** Fills the drawer of the activity's est_main with the items. */
    public void attach(ESTActivity activity) {
        this.activity = activity;
        drawer = (SideMenuDrawer) activity.findViewById(R.id.sideMenuDrawer);
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View view) {
                opened = true;
                notifyState(3);
            }

            @Override
            public void onDrawerClosed(View view) {
                opened = false;
                notifyState(4);
            }

            @Override
            public void onDrawerStateChanged(int state) {
                // Idle is not forwarded, so 0 reaches the listener only from logout; dragging
                // arrives as 1 and settling as 2.
                if (state != DrawerLayout.STATE_IDLE)
                    notifyState(state);
            }
        });

        ScrollView panel = (ScrollView) activity.findViewById(R.id.sideMenu);
        // Clearing first keeps a repeated attach from stacking a second menu.
        panel.removeAllViews();
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        panel.addView(list);
        for (int i = 0; i < IDS.length; i++) {
            items[i] = addItem(list, TEXTS[i], i);
        }
        // The logout item's index is -1, which its click handler treats as logout.
        addItem(list, R.string.side_logout, -1);
        // Applies any selection made before attach, since selectItem skips items that do not exist
        // yet.
        highlight();
    }

    private TextView addItem(LinearLayout list, int text, final int index) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextSize(18);
        item.setTextColor(activity.getResources().getColor(R.color.side_item_text));
        item.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the logout item has a negative index; the others open their IDS entry, for
                // example index 4 opens id -1, the cash account.
                if (index < 0) {
                    close();
                    notifyState(0);
                } else {
                    open(IDS[index]);
                }
            }
        });
        list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    /** Opens the screen of item id: the driver's own once he is signed in, else its placeholder. */
    void open(int id) {
        if (autoClose)
            close();
        // Sign-in state and the driver's finance are read once and decide between each real screen
        // and its placeholder.
        boolean signedIn = ESTApp.instance.auth.isLoggedIn();
        DriverFinance finance = ESTApp.instance.session.organization.driver;
        switch (id) {
            case 0: activity.showHomeScreen(TransitionType.Standard); break;
            case 1:
                if (signedIn) activity.showYoutubeScreen(true, 0, TransitionType.Standard);
                else activity.showReferralMock(TransitionType.Standard);
                break;
            case 2: activity.showSettingsTab(0, TransitionType.Standard); break;
            case 3: activity.showAboutTab(0, TransitionType.Standard); break;
            case -1:
                // The accounts screen also needs finance data; without it the placeholder is shown
                // even when the driver is signed in.
                if (signedIn && finance != null)
                    activity.showAccounts(finance.getAccounts(), finance.getCurrencies(), ESTApp.instance.auth.getCreditCards(), TransitionType.Standard);
                else activity.showDummyCashScreen(TransitionType.Standard);
                break;
            case -2:
                if (signedIn) activity.showLevels(false, TransitionType.Standard);
                else activity.showPassengersMock(TransitionType.Standard);
                break;
            case -3:
                if (signedIn) activity.showLevels(true, TransitionType.Standard);
                else activity.showDriversMock(TransitionType.Standard);
                break;
            case -4: activity.showOrdersScreen(TransitionType.Standard); break;
        }
    }

    private void notifyState(int state) {
        if (stateListener != null)
            stateListener.onResult(state);
    }

    public void setStateListener(IntCallback listener) {
        stateListener = listener;
    }

    /** Marks the item of the screen shown. */
    public void selectItem(int id) {
        selected = id;
        highlight();
    }

    private void highlight() {
        for (int i = 0; i < IDS.length; i++) {
            // Items are null before attach. The selected item gets the highlight colour and the
            // others get colour 0, which is transparent.
            if (items[i] != null)
                items[i].setBackgroundColor(IDS[i] == selected
                        ? activity.getResources().getColor(R.color.side_item_selected) : 0);
        }
    }

    public void open() {
        if (drawer != null)
            drawer.openDrawer(Gravity.LEFT);
    }

    /**
     * Posts open() to run on the drawer's queue after ms milliseconds.
     */
    public void openDelayed(int ms) {
        if (drawer != null)
            drawer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    open();
                }
            }, ms);
    }

    public void close() {
        if (drawer != null)
            drawer.closeDrawer(Gravity.LEFT);
    }

    /**
     * Posts close() to run on the drawer's queue after ms milliseconds.
     */
    public void close(int ms) {
        if (drawer != null)
            drawer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            }, ms);
    }

    public void toggle() {
        if (drawer == null)
            return;
        if (drawer.isDrawerOpen(Gravity.LEFT))
            close();
        else
            open();
    }

    /** A disabled menu stays closed and cannot be swiped open. */
    public void setEnabled(boolean enabled) {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut against swipes; the flag is stored even
        // when no drawer has been found yet.
        swipeEnabled = enabled;
        if (drawer != null)
            drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
