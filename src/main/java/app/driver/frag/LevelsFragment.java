/*
 * Builds the referral screen: a ViewPager of six pages titled by level, bound to a TabLayout whose
 * tab labels are then restyled. newInstance stores a driver-or-client flag in the arguments.
 * setupPager reads that flag through isDriverReferrals to choose the first page: a referral list
 * drawn from the app session, or a ReferralFragment page. The other five pages are
 * ReferralFragment pages in every case. The menu icon and goBack both act on the app-wide side
 * menu.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import est.auth.Media.utils.TypefaceProvider.FontFamily;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.frag.stub.ReferralFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Экран реферальной программы
 */
public class LevelsFragment extends BaseFragment2 {

    /**
     * The flag goes into the arguments bundle, which Android restores when it re-creates the
     * fragment; isDriverReferrals reads it back under the same key.
     */
    public static LevelsFragment newInstance(boolean isDriverReferrals){
        Bundle args = new Bundle();
        LevelsFragment fragment = new LevelsFragment();
        args.putBoolean("driverReferrals", isDriverReferrals);
        fragment.setArguments(args);

        return fragment;
    }

    TabLayout tabLayout;

    /**
     * The new fragment has no arguments, so its isDriverReferrals yields false and its first page
     * is chosen from the client referral list.
     */
    @Override
    public BaseFragment2 createInstance() {
        return new LevelsFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() { return null; }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.f_six_level, container, false);

        ImageView imvMenuIcon = (ImageView) v.findViewById(R.id.imvMenuIcon);
        imvMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESTApp.instance.sideMenu.toggle();
            }
        });

        ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        setupPager(viewPager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
        // setupWithViewPager builds the tabs from the adapter's page titles, so setupPager has to
        // run first, and styleTabs can only find the tab labels after this call.
        tabLayout.setupWithViewPager(viewPager);
        styleTabs(tabLayout);

        return v;
    }

    @Override
    public void applyOrientation() {
        // портретная ориентация
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Walks the tab strip (the TabLayout's first child), then each tab view's children, and gives
     * every TextView found the light typeface at size 14 in the default sp unit. Children that are
     * not TextViews are left alone, and with no tabs the loops do nothing.
     */
    public void styleTabs(TabLayout tabLayout){
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        Typeface typeface = getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProLight);

        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                    ((TextView) tabViewChild).setTextSize(14);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the tab styling each time the screen resumes, using the TabLayout field bound
        // in onCreateView.
        styleTabs(tabLayout);
    }

    /**
     * Missing arguments, as with createInstance, count as client referrals (false).
     */
    private boolean isDriverReferrals(){
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean("driverReferrals");
        }

        return false;
    }

    private void setupPager(ViewPager viewPager) {
        LevelPagerAdapter adapter = new LevelPagerAdapter(getChildFragmentManager());
        // The list page is possible only for a user status above 5 with both referral lists
        // present in the session.
        boolean hasRefPartners = ESTApp.instance.auth.getUserStatus()>5
                && ESTApp.instance != null
                && ESTApp.instance.session != null
                && ESTApp.instance.session.clientReferrals != null
                && ESTApp.instance.session.driverReferrals != null;
        ReferralFragment stubRef = ReferralFragment.newInstance(1);
        // Picks the list page when the list for the selected side is non-empty. For example,
        // status 6 in driver mode with three driver referrals gives ReferralListFragment, while an
        // empty driver list or status 5 gives ReferralFragment.newInstance(1).
        Fragment firstLevel = hasRefPartners
                && ESTApp.instance != null
                && ESTApp.instance.session != null
                && ((isDriverReferrals() && ESTApp.instance.session.driverReferrals.size() > 0)
                || (!isDriverReferrals() && ESTApp.instance.session.clientReferrals.size() > 0))
                ? ReferralListFragment.newInstance(isDriverReferrals())
                : stubRef;
        // Insertion order is tab order: level 1 comes first, then five pages built with
        // ReferralFragment.newInstance(2).
        adapter.addFragment(firstLevel, "Уровень 1");
        adapter.addFragment(ReferralFragment.newInstance(2), "Уровень 2");
        adapter.addFragment(ReferralFragment.newInstance(2), "Уровень 3");
        adapter.addFragment(ReferralFragment.newInstance(2), "Уровень 4");
        adapter.addFragment(ReferralFragment.newInstance(2), "Уровень 5");
        adapter.addFragment(ReferralFragment.newInstance(2), "Уровень 6");
        viewPager.setAdapter(adapter);
    }

    /**
     * Pages and titles sit in parallel lists. addFragment appends to both, so one index in getItem and getPageTitle
     * gives a matching pair, and getCount returns the page count.
     */
    private static class LevelPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        LevelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // fragment at the given position
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        // number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        // page title at the given position
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Closes the side menu. Then, if a host activity is present and the menu still reports itself
     * opened, it calls close again with the argument 50.
     */
    @Override
    public void goBack() {
        ESTApp.instance.sideMenu.close();
        if (getHostActivity() != null) {
            if (ESTApp.instance.sideMenu.opened)
                ESTApp.instance.sideMenu.close(50);
        }
    }
}
