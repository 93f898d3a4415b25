/*
 * Shows the driver's order lists as swipeable pages in a FlipView. There is a current-order page
 * only when the user has no current order, followed by preorder and my-orders pages. createSlide
 * builds a SlideHolder for each page: it wires a DiscretListView to an OrderListAdapter, restores
 * the saved scroll position and fills the list through loadSlide and updateSlideView. Lists are
 * refreshed on resume and on messages 6, 7 and 19, and while resumed a timer calls each adapter's
 * refresh every 20 seconds. copy() stores each list's position and the selected page in the
 * arguments, which onCreateView reads back.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.driver.ESTApp;
import est.driver.R;
import app.driver.common.DiscretListView;
import app.driver.common.FlipView;
import est.driver.common.FlipViewIndicator;
import est.driver.common.HeaderTextView;
import est.driver.common.TransitionType;
import est.driver.items.OrderListAdapter;
import est.driver.json.JsonRecord;
import est.driver.user.UserSession;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OrderListSliderFragment extends BaseFragment2 {

    FlipView flipView;
    FrameLayout actionBar;
    ViewGroup firstPage;
    ViewGroup secondPage;
    ViewGroup thirdPage;

    /**
     * type is the list type 1, 2 or 3; it selects the data passed to user.orders.getList and the
     * adapter's listType, and only type 1 gets the forbid overlay.
     */
    static class SlideHolder {
        DiscretListView listView;
        OrderListAdapter adapter;
        int type;

        // Overlay shown when there are no orders or work is forbidden
        TextView noOrdersView;
        ImageView notWorkIcon;
        LinearLayout notWorkPanel;
        HeaderTextView notWorkHeader;
    }

    SlideHolder curOrderSlide; // may be == null
    SlideHolder preOrderSlide;
    SlideHolder myOrdersSlide;

    LinearLayout indicatorBar;
    ImageView[] bullets; // [0] would be left
    FlipViewIndicator pageTitles;

    Timer refreshTimer = null;

    public OrderListSliderFragment() { }

    @Override
    public BaseFragment2 createInstance() {
        return new OrderListSliderFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isFirstRun reports true for these arguments, the fragment goes back at once instead
        // of staying on screen.
        if (isFirstRun(getArguments())) {
            super.goBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_orderlist_slider, container, false);
        flipView = (FlipView) v.findViewById(R.id.fvFliper);

        Bundle b = getArguments();
        int pi; // page index
        int maxPi = 1; // flipper pages count (-1)
        int defaultPi; // flipper default page
        // Example: lType 3 gives defaultPi 2. When a current order exists, the first page is
        // skipped, so it drops to 1, which is where thirdPage then sits.
        defaultPi = b.getInt("lType") - 1; // convert list type to page index

        // Pages must be added in the same order as the titles below, so page index, bullet index
        // and title index all match. With three pages maxPi is 2 and three bullets are made;
        // otherwise it stays 1 and two are made.
        if (getUser().orders.current == null) {
            maxPi = 2;
            firstPage = (ViewGroup) inflater.inflate(R.layout.f_orderlist, flipView, false);
            flipView.addPage(firstPage);
            curOrderSlide = createSlide(inflater, firstPage, 1);
        } else {
            defaultPi--;
        }

        secondPage = (ViewGroup) inflater.inflate(R.layout.f_orderlist, flipView, false);
        flipView.addPage(secondPage);
        thirdPage = (ViewGroup) inflater.inflate(R.layout.f_orderlist, flipView, false);
        flipView.addPage(thirdPage);

        preOrderSlide = createSlide(inflater, secondPage, 2);
        myOrdersSlide = createSlide(inflater, thirdPage, 3);

        // Indicator:
        indicatorBar = (LinearLayout) v.findViewById(R.id.llFliperIndicator);
        bullets = new ImageView[maxPi + 1];

        for (int i = 0; i <= maxPi; i++) {
            bullets[i] = new ImageView(inflater.getContext());
            indicatorBar.addView(bullets[i]);
        }

        // The listener reads pageTitles when it is called, so it uses the indicator assigned
        // further down.
        flipView.setFlipListener(new FlipView.FlipListener() {
            @Override
            public void onPageSelected(int position) {
                updateBullets(position);
                pageTitles.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset) {
                pageTitles.setScroll(position, positionOffset);
            }
        });

        // Titles indicator:
        pageTitles = (FlipViewIndicator) v.findViewById(R.id.fviTitles);
        if (curOrderSlide != null) pageTitles.addTitle(getHostActivity().getString(R.string.cabinet_curorder));
        pageTitles.addTitle(getHostActivity().getString(R.string.cabinet_preorder));
        pageTitles.addTitle(getHostActivity().getString(R.string.cabinet_myorders));

        // Initial setup:
        pi = b.getInt("showedSlideNumber", -1);
        if (pi < 0) pi = defaultPi;
        flipView.setSelection(pi);
        updateBullets(pi);

        actionBar = (FrameLayout) v.findViewById(R.id.flipperActionBar);

        return v;
    }

    /**
     * Fills the bullet at index pi and empties the rest; a pi outside the array leaves every
     * bullet empty.
     */
    void updateBullets(int pi) {
        for (int i = 0; i < bullets.length; i++)
            bullets[i].setImageResource(i == pi ? R.drawable.page_bullet_full : R.drawable.page_bullet_empty);
    }

    SlideHolder createSlide(LayoutInflater inflater, ViewGroup page, int type) {
        SlideHolder slide = new SlideHolder();
        slide.type = type;
        slide.listView = (DiscretListView) page.findViewById(R.id.dlvList);
        slide.listView.setClickable(true);
        slide.listView.discreteStep = 15;
        // The adapter is given the list's snapHandler, which ties the adapter to this list view.
        slide.adapter = new OrderListAdapter(inflater, getUser(), slide.listView.snapHandler);
        slide.adapter.listType = type;
        slide.listView.setAdapter(slide.adapter);

        slide.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderListAdapter.OrderItemTag tag = (OrderListAdapter.OrderItemTag) view.getTag();

                // Taps that arrive while pages are sliding are ignored, so a swipe cannot also
                // open an order.
                if (flipView.isScrolling()) return;

                // The copy becomes the target fragment's back fragment, so going back from the
                // order screen rebuilds this slider with its scroll positions and page.
                BaseFragment2 back = OrderListSliderFragment.this.copy();
                tag.targetFragment.backFragment = back;
                getHostActivity().showFragment(tag.targetFragment, TransitionType.Standard);

            }
        });

        // The key nViewed1, nViewed2 or nViewed3 uses the slide type, not the page index; if it is
        // missing, the list starts at item 0.
        int nViewed = getArguments().getInt("nViewed" + type, 0);
        slide.listView.setSelection(nViewed);

        // Overlay:
        slide.noOrdersView = (TextView) page.findViewById(R.id.tvNoOrders);
        slide.notWorkIcon = (ImageView) page.findViewById(R.id.ivNotWork);
        slide.notWorkPanel = (LinearLayout) page.findViewById(R.id.llNotWork);
        slide.notWorkHeader = (HeaderTextView) page.findViewById(R.id.htvNotWork);

        // This runs after the overlay views are looked up, because updateSlideView changes their
        // visibility.
        loadSlide(slide);

        return slide;
    }

    void loadSlide(SlideHolder slide) {
        UserSession user = getUser();
        // Without a user session the adapter gets no data and the overlay stays as inflated.
        if (user == null) return;

        ArrayList<JsonRecord> data = user.orders.getList(slide.type);
        slide.adapter.setData(data);
        updateSlideView(slide, data);
    }

    void updateSlideView(SlideHolder slide, ArrayList<JsonRecord> data) {
        UserSession user = getUser();
        if (user == null) return;
        int forbide = user.profile.getForbidState();

        // Forbid states 2 and 3 affect only the type 1 slide and hide its list whatever the data.
        // For example, state 2 shows the dinner icon with ols_forbid_1, and state 3 shows the
        // repair icon with ols_forbid_2.
        if (forbide == 2 && slide.type == 1) {
            slide.noOrdersView.setVisibility(View.INVISIBLE);
            slide.listView.setVisibility(View.INVISIBLE);
            slide.notWorkPanel.setVisibility(View.VISIBLE);
            slide.notWorkIcon.setImageResource(R.drawable.mode_dinner);
            slide.notWorkHeader.setText(ESTApp.instance.getString(R.string.ols_forbid_1));
        } else if (forbide == 3 && slide.type == 1)   {
            slide.noOrdersView.setVisibility(View.INVISIBLE);
            slide.listView.setVisibility(View.INVISIBLE);
            slide.notWorkPanel.setVisibility(View.VISIBLE);
            slide.notWorkIcon.setImageResource(R.drawable.mode_repair);
            slide.notWorkHeader.setText(ESTApp.instance.getString(R.string.ols_forbid_2));
        } else {
            slide.notWorkPanel.setVisibility(View.INVISIBLE);
            // A null or empty list shows the no-orders text in place of the list.
            if (data == null || data.size() == 0) {
                slide.noOrdersView.setVisibility(View.VISIBLE);
                slide.listView.setVisibility(View.INVISIBLE);
            } else {
                slide.listView.setVisibility(View.VISIBLE);
                slide.noOrdersView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message codes 6, 7 and 19 cause a refresh; every other message is ignored.
        if (msg.what == 6
                || msg.what == 7
                || msg.what == 19)
        {
            refreshAllSlides();
        }
    }

    void refreshAllSlides() {
        // refreshSlide returns early for null, which covers curOrderSlide when no current-order
        // page was built.
        refreshSlide(curOrderSlide);
        refreshSlide(preOrderSlide);
        refreshSlide(myOrdersSlide);
    }

    void refreshSlide(SlideHolder slide) {
        if (slide == null) return;
        UserSession user = getUser();
        if (user == null) return;

        ArrayList<JsonRecord> data;
        // While the profile state is 2, every list except type 3 is replaced by an empty one, so
        // those pages show the no-orders text unless the forbid overlay covers them.
        if (user.profile.getState() != 2 || slide.type == 3)
            data = user.orders.getList(slide.type);
        else
            data = new ArrayList<JsonRecord>();

        // When updateData returns a value above zero, the list is moved by that many items and its
        // views are redrawn before the overlay is updated.
        int oldLast = slide.adapter.updateData(data);
        if (oldLast > 0) {
            slide.listView.moveByItems(oldLast);
            slide.listView.invalidateViews();
        }
        updateSlideView(slide, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lists are refreshed at once on resume. The timer then first fires after 20000 ms and
        // repeats every 20000 ms.
        refreshAllSlides();

        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so adapter work is passed to the UI
                // thread.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (curOrderSlide != null && curOrderSlide.adapter != null) curOrderSlide.adapter.refresh();
                        if (preOrderSlide != null && preOrderSlide.adapter != null) preOrderSlide.adapter.refresh();
                        if (myOrdersSlide != null && myOrdersSlide.adapter != null) myOrdersSlide.adapter.refresh();
                    }
                });
            }
        }, 20000, 20000);

    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled java.util.Timer cannot schedule tasks again, so the field is cleared and
        // onResume creates a new Timer each time.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onSwipeRight() {
        // On the first page a right swipe leaves the fragment; on any other page it flips back one
        // page.
        if (flipView.getSelection() == 0) {
            goBack();
        } else {
            flipView.flipBy(-1);
        }
    }

    @Override
    public void onSwipeLeft() {
        if (flipView != null) flipView.flipBy(1);
    }

    @Override
    public void updateTopPadding() {
        // The action bar's top padding is the top offset scaled by the scale factor, truncated to
        // whole pixels.
        actionBar.setPadding(0, (int) ( getTopOffset() * getScaleFactor()), 0, 0);
    }

    @Override
    public BaseFragment2 copy() {
        // showedSlideNumber stores a page index. That index only means the same page when the
        // rebuilt slider has the same current-order page setup.
        BaseFragment2 result = super.copy();
        if (curOrderSlide != null && curOrderSlide.listView != null)
            result.getArguments().putInt("nViewed1", curOrderSlide.listView.getFirstVisiblePosition());
        if (preOrderSlide != null && preOrderSlide.listView != null)
            result.getArguments().putInt("nViewed2", preOrderSlide.listView.getFirstVisiblePosition());
        if (myOrdersSlide != null && myOrdersSlide.listView != null)
            result.getArguments().putInt("nViewed3", myOrdersSlide.listView.getFirstVisiblePosition());
        result.getArguments().putInt("showedSlideNumber", flipView.getSelection());
        return result;
    }
}
