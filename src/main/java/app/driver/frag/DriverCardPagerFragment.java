/*
 * Shows a driver's profile card as three swipeable pages (about me, car, documents), with a
 * tappable tab strip, an underline indicator and blinking attention icons over the tabs.
 * onCreateView builds the pager and its adapter, wires tab clicks and tab colors, picks the
 * starting tab from the arguments, then sets three flags for the me, cars and docs icons from app,
 * user and session state. A Timer task reads those flags every two seconds and shows and fades the
 * matching icons on the UI thread. onResume restarts the timer and onPause stops it. The docs flag
 * can be set later by an asynchronous check callback, and the next tick picks up the new value.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.UnderlinePageIndicator;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.callbacks.BooleanCallback;
import est.driver.ESTApp;
import est.driver.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DriverCardPagerFragment extends BaseFragment2 {
    public static int sCount = 0;

    ViewPager viewPager;
    ImageView carsIndicator;
    ImageView docsIndicator;
    ImageView meIndicator;
    CardPagerAdapter pagerAdapter;

    /**
     * These flags are read by IconBlinkTask on every tick. They are written in onCreateView, and
     * the docs flag can also be written later by the document check callback.
     */
    boolean showMeIndicator = false;
    boolean showCarsIndicator = false;
    boolean showDocsIndicator = false;

    /**
     * A fresh timer and task are made on each start, because a cancelled Timer cannot schedule
     * again.
     */
    private Timer blinkTimer;
    private IconBlinkTask blinkTask;

    FrameLayout actionBarTitleFrame;
    FrameLayout sideMenuButtonFrame;
    FrameLayout actionBarChangeButtonFrame;

    /**
     * Pages are created through getItem and tracked in instantiateItem. Positions 0, 1 and 2 match
     * the tab frames and tab titles set up in onCreateView.
     */
    public static class CardPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        /**
         * This must stay in step with the cases in getItem. A count of 4 would make getItem(3)
         * return null for the fourth page.
         */
        private static int pageCount = 3;
        BaseFragment2 firstFragment;
        BaseFragment2 secondFragment;
        BaseFragment2 thirdFragment;

        public CardPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Only the car page at position 1 is refreshed, and only after instantiateItem has stored
         * it. Before the pager has built that page the call does nothing.
         */
        public void refreshCurrent() {
            if (secondFragment != null && secondFragment instanceof AboutCarFragment) {
                ((AboutCarFragment) secondFragment).refreshData();
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return DriverCardAboutMeFragment.newInstance();

                case 1:
                    return AboutCarFragment.newInstance();

                case 2:
                    return DriverDocumentsFragment.newInstance();

                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the fragment the FragmentManager already holds for this
            // position or a new one from getItem. Storing it here keeps the reference current
            // after recreation. The cast requires every page to extend BaseFragment2.
            BaseFragment2 ret = (BaseFragment2) super.instantiateItem(container, position);

            switch (position) {
                case 0:
                    firstFragment = ret;
                    break;
                case 1:
                    secondFragment = ret;
                    break;
                case 2:
                    thirdFragment = ret;
                    break;
                default:
                    break;
            }
            return ret;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_drivercard_pager, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.vpPager);
        // The child fragment manager ties the page fragments to this fragment's own lifecycle.
        pagerAdapter = new CardPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        final TextView actionBarTitle = (TextView) view.findViewById(R.id.actionBarTitle);
        final TextView actionBarChangeButton = (TextView) view.findViewById(R.id.actionBarChangeButton);
        final TextView tabTitle0 = (TextView) view.findViewById(R.id.tabTitle0);
        final TextView tabTitle1 = (TextView) view.findViewById(R.id.tabTitle1);
        final TextView tabTitle2 = (TextView) view.findViewById(R.id.tabTitle2);
        actionBarTitleFrame = (FrameLayout) view.findViewById(R.id.actionBarTitleFrame);
        sideMenuButtonFrame = (FrameLayout) view.findViewById(R.id.sideMenuActionBarButton);
        actionBarChangeButtonFrame=(FrameLayout) view.findViewById(R.id.actionBarChangeButtonFrame);
        FrameLayout tabTitleFrameL0 = (FrameLayout) view.findViewById(R.id.tabTitleFrameL0);
        FrameLayout tabTitleFrameL1 = (FrameLayout) view.findViewById(R.id.tabTitleFrameL1);
        FrameLayout tabTitleFrameL2 = (FrameLayout) view.findViewById(R.id.tabTitleFrameL2);
        carsIndicator = (ImageView) view.findViewById(R.id.ivIndicatorCars);
        docsIndicator = (ImageView) view.findViewById(R.id.ivIndicatorDocs);
        meIndicator = (ImageView) view.findViewById(R.id.ivIndicatorMe);



        sideMenuButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSideMenu();
            }
        });

        final List<TextView> tabTitles = new ArrayList<>();
        tabTitles.add(tabTitle0);
        tabTitles.add(tabTitle1);
        tabTitles.add(tabTitle2);

        Typeface tf = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        actionBarTitle.setTypeface(getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic));
        actionBarChangeButton.setTypeface(tf);
        tabTitle0.setTypeface(tf);
        tabTitle1.setTypeface(tf);
        tabTitle2.setTypeface(tf);


        final UnderlinePageIndicator mainIndicator = (UnderlinePageIndicator) view.findViewById(R.id.titles);
        mainIndicator.setSelectedColor(getResources().getColor(R.color.color_side_menu_item_counter));
        mainIndicator.setBackgroundColor(getResources().getColor(R.color.color_media_actionbar_background));
        // setViewPager binds the indicator to the pager, so page-change events reach the listener
        // set on the indicator just below.
        mainIndicator.setViewPager(viewPager);

        mainIndicator.setFades(false);

        mainIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one title, the one at the selected position, gets the active color; the
                // other two get the inactive color.
                for (int i = 0; i < tabTitles.size(); i++) {

                    if (i == position) {

                        tabTitles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
                    } else {
                        tabTitles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // onPageSelected fires only when the page changes, so this pass colors the titles once for
        // the page shown at creation.
        mainIndicator.setCurrentItem(viewPager.getCurrentItem());
        for (int i = 0; i < tabTitles.size(); i++) {

            if (i == viewPager.getCurrentItem()) {

                tabTitles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
            } else {
                tabTitles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
            }
        }

        tabTitleFrameL0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        tabTitleFrameL1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        tabTitleFrameL2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });


        // A Bundle without "tabNum" yields 0, so the first tab is selected. The listener is
        // already attached, so a jump to another tab here also recolors the titles.
        selectTabFromArguments();

        // The me icon stays off only when the profile is complete, registration is complete and
        // the level is at least 7. It is also off when the app instance or driver manager is
        // missing.
        if (ESTApp.instance != null && ESTApp.instance.auth != null) {
            final int tier = ESTApp.instance.auth.getUserStatus();
            if ( ESTApp.instance.auth.isProfileComplete() && ESTApp.instance.auth.isRegistered() && tier >= 7) {
                showMeIndicator = false;
            } else {
                showMeIndicator = true;
            }
        } else {
            showMeIndicator = false;
        }

        // The cars icon blinks only when the user's car list is present but empty and there is a
        // connected session. For example, a user with one car, or with no session, gets no cars
        // icon.
        if (getUser() != null && getUser().cars != null && getUser().cars.getList().size() == 0 && ESTApp.instance.session != null && ESTApp.instance.api.isConnected()) {
            showCarsIndicator = true;
        } else {
            showCarsIndicator = false;
        }

        // Documents are checked only for an active session whose driver has a current car (a car id
        // other than 0 in the driver state); otherwise the docs icon stays off.
        if (ESTApp.instance.session != null && ESTApp.instance.api.isConnected() && ESTApp.instance.session.driverState.getCarId() != 0) {
            // The id is boxed to Long for checkCarDocuments. The check answers through the
            // callback rather than by return value, so the flag may change after this method has
            // returned.
            Long carId = ESTApp.instance.session.driverState.getCarId();
            ESTApp.instance.session.checkCarDocuments(carId, new BooleanCallback() {
                @Override
                public void onSuccess() {
                    showDocsIndicator = false;
                }

                @Override
                public void onFlagsChanged(boolean flagsChanged, boolean isAutomationUpdate) {
                    showDocsIndicator = true;
                }

                @Override
                public void onError(APIError error) {

                }
            });
        } else {
            showDocsIndicator = false;
        }

        // Starting here makes the icons blink as soon as the view exists. onResume calls this
        // again, and startBlinking cancels the earlier timer so the two calls do not stack.
        startBlinking();

        return view;
    }

    /**
     * This is a no-op until onCreateView has created the adapter.
     */
    public void refreshAdapter() {
        if (pagerAdapter != null) {
            pagerAdapter.refreshCurrent();
        }
    }

    private void selectTab(int item) {
        viewPager.setCurrentItem(item);
    }

    private void selectTabFromArguments() {
        final Bundle args = getArguments();
        if (args != null) {
            final int tabToSelect = args.getInt("tabNum");
            selectTab(tabToSelect);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startBlinking();
    }


    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new DriverCardPagerFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void handleMessage(Message msg) {
        final int what = msg.what;
    }


    @Override
    public void updateTopPadding() {
        // The offset is scaled and truncated, for example 25 × 1.5 = 37.5, which gives 37. A
        // result of 0 leaves the margins untouched.
        int padding = (int) (getTopOffset() * getScaleFactor());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) actionBarTitleFrame.getLayoutParams();
        ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) sideMenuButtonFrame.getLayoutParams();
        ViewGroup.MarginLayoutParams layoutParams2=(ViewGroup.MarginLayoutParams) actionBarChangeButtonFrame.getLayoutParams();

        if (padding != 0) {
            // The padding is added to the margin already in the layout params, so all three frames
            // shift by the same amount.
            layoutParams.topMargin += padding;
            layoutParams1.topMargin += padding;
            layoutParams2.topMargin+=padding;
        }
    }

    @Override
    public void goBack() {
        // Back only closes an open side menu and does nothing else.
        if(getHostActivity()!=null&& ESTApp.instance.sideMenu.opened){
            ESTApp.instance.sideMenu.close(50);

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping in onPause stops the timer while the fragment is not in the foreground;
        // onResume starts it again.
        stopBlinking();

    }


    // Restarts the indicator blinking, repeated every two seconds
    protected void startBlinking() {

        if (blinkTimer != null) {
            blinkTimer.cancel();
        }
        blinkTimer = new Timer();
        blinkTask = new IconBlinkTask();

        // A delay of 0 runs the first blink at once, and then every 2000 ms after that.
        blinkTimer.schedule(blinkTask, 0, 2000);
    }

    private void stopBlinking() {

        blinkTimer.cancel();
        blinkTimer.purge();

        // Only the cars and docs icons are hidden here. The me icon keeps whatever visibility the
        // last tick gave it.
        carsIndicator.setVisibility(View.INVISIBLE);
        docsIndicator.setVisibility(View.INVISIBLE);

    }

    /**
     * Timer calls run on its own background thread, so all view work is handed to runOnUi. Each
     * tick either shows and animates an icon or hides it, according to its flag.
     */
    class IconBlinkTask extends TimerTask {
        @Override
        public void run() {
            runOnUi(new Runnable() {
                @Override
                public void run() {

                    if (showMeIndicator) {
                        meIndicator.setVisibility(View.VISIBLE);
                        fadeBlink(getOuterFragment().meIndicator);
                    } else {
                        meIndicator.setVisibility(View.INVISIBLE);
                    }
                    if (showCarsIndicator) {
                        carsIndicator.setVisibility(View.VISIBLE);
                        fadeBlink(getOuterFragment().carsIndicator);

                    } else {
                        carsIndicator.setVisibility(View.INVISIBLE);
                    }
                    if (showDocsIndicator) {
                        docsIndicator.setVisibility(View.VISIBLE);
                        fadeBlink(getOuterFragment().docsIndicator);
                    } else {
                        docsIndicator.setVisibility(View.INVISIBLE);
                    }
                }
            });

        }

        /**
         * Each blink fades in over 0–400 ms, holds, then fades out from 1400 to 1800 ms.
         * Fill-after keeps the icon at alpha 0 for the last 200 ms of the 2000 ms period until the
         * next tick.
         */
        private void fadeBlink(ImageView target) {
            AlphaAnimation alphaIn = new AlphaAnimation(0f, 1.0f);
            AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0f);

            alphaIn.setDuration(400);
            alphaIn.setFillAfter(true);
            alphaOut.setDuration(400);
            alphaOut.setFillAfter(true);

            // alphaIn has no start offset, so the fade-out begins 1400 ms after the set starts.
            alphaOut.setStartOffset(alphaIn.getStartOffset() + 1400);

            AnimationSet animation = new AnimationSet(true);
            animation.setFillAfter(true);

            animation.addAnimation(alphaIn);
            animation.addAnimation(alphaOut);

            // Clearing first drops any animation left from the previous tick before the new set is
            // attached.
            target.clearAnimation();
            target.setAnimation(animation);
        }

        /**
         * Returns the enclosing fragment so the task can reach its indicator views by an explicit
         * reference.
         */
        final DriverCardPagerFragment getOuterFragment() {
            return DriverCardPagerFragment.this;
        }
    }
}
