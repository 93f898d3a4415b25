/*
 * Hosts three swipeable pages (referral details, promotion menu and a rules web page) under a row
 * of three tab labels and an underline indicator. The referral link, code and starting tab come
 * from this fragment's arguments under its own keys; the link and code are passed through the
 * pager adapter into the first two pages' newInstance calls. Tab taps move the pager, and the
 * page-change listener on the indicator recolours the labels, so labels, underline and pager stay
 * in step. The title bar and menu button are pushed down by the status bar height.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.UnderlinePageIndicator;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;

import java.util.ArrayList;

public class ReferralNetFragment extends BaseFragment2
{
    /**
     * A state pager adapter builds each page on demand through getItem and can drop and later
     * restore pages; every build uses the link and code captured when the adapter was constructed.
     */
    public static class ReferralNetPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter
    {
        /**
         * Keeps positions in 0 to 2, the only ones getItem builds; any other position would get
         * null.
         */
        private int pageCount = 3;

        private String refcode_url;
        private String refcode;

        ReferralNetPagerAdapter(androidx.fragment.app.FragmentManager fm, String url, String code)
        {
            super(fm);
            refcode_url = url;
            refcode = code;
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case 0:
                    return ReferralFragment.newInstance(refcode_url, refcode);
                case 1:
                    return PromotionFragment.newInstance(refcode_url, refcode);
                case 2:
                    return WebRulesFragment.newInstance("https://portal.example/post/1298?nh", false, true);
            }

            return null;
        }

        @Override
        public int getCount()
        {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Titles are plain indexes, for example position 1 gives "Page 1".
            return "Page " + position;
        }
    }

    private ViewPager pager;

    private String refcode_url = null;
    private String refcode = null;

    @Override
    public BaseFragment2 createTabInstance()
    {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.f_referral_net, container, false);

        pager = (ViewPager) v.findViewById(R.id.vpReferralNet);
        // With three pages, a limit of 2 keeps every page alive from any position, so switching
        // tabs does not rebuild pages or lose their state.
        pager.setOffscreenPageLimit(2);

        // Must run before the adapter is built, because the adapter copies the link and code at
        // construction.
        readArguments();

        // The child fragment manager makes the pages belong to this fragment, so they are removed
        // with it.
        pager.setAdapter(new ReferralNetPagerAdapter(getChildFragmentManager(), refcode_url, refcode));

        TextView actionButtonTitle = (TextView) v.findViewById(R.id.txvActionBarTitle);
        TextView txvTabActions = (TextView) v.findViewById(R.id.txvActions);
        TextView txvTabPromotion = (TextView) v.findViewById(R.id.txvPromotion);
        TextView txvTabTaxiServices = (TextView) v.findViewById(R.id.txvTaxiServices);

        // The list order must match page positions 0, 1 and 2, because onPageSelected and the
        // initial colouring look labels up by page index.
        final ArrayList<TextView> tabViews = new ArrayList<>();

        FrameLayout actionTitleLayout = (FrameLayout) v.findViewById(R.id.flActionBarTitle);
        FrameLayout actionButtonMenu = (FrameLayout) v.findViewById(R.id.flActionMenuBarButton);

        FrameLayout tabActions = (FrameLayout) v.findViewById(R.id.flTabActions);
        FrameLayout tabPromotion = (FrameLayout) v.findViewById(R.id.flTabPromotion);
        FrameLayout tabTaxiServices = (FrameLayout) v.findViewById(R.id.flTabTaxiServices);

        actionButtonMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openSideMenu();
            }
        });

        tabViews.add(txvTabActions);
        tabViews.add(txvTabPromotion);
        tabViews.add(txvTabTaxiServices);

        Typeface regularFont = getHostActivity().getMediaHelper()
                .getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);

        Typeface italicFont = getHostActivity().getMediaHelper()
                .getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);

        actionButtonTitle.setTypeface(italicFont);
        txvTabActions.setTypeface(regularFont);
        txvTabPromotion.setTypeface(regularFont);
        txvTabTaxiServices.setTypeface(regularFont);

        UnderlinePageIndicator titleIndicator = (UnderlinePageIndicator) v.findViewById(R.id.titles);
        titleIndicator.setSelectedColor(getResources().getColor(R.color.color_side_menu_item_counter));
        titleIndicator.setBackgroundColor(getResources().getColor(R.color.color_media_actionbar_background));
        // The indicator becomes the pager's listener, so page changes are observed through the
        // indicator's listener below rather than on the pager.
        titleIndicator.setViewPager(pager);
        titleIndicator.setFades(false);

        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                for (int i = 0; i < tabViews.size(); i++)
                {
                    if (i == position)
                    {
                        tabViews.get(i).setTextColor(getResources().
                                getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
                    }
                    else
                    {
                        tabViews.get(i).setTextColor(getResources().
                                getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

        // onPageSelected fires only on a change, so the loop below colours the labels for the
        // starting page.
        titleIndicator.setCurrentItem(pager.getCurrentItem());

        for (int i = 0; i < tabViews.size(); i++)
        {
            if (i == pager.getCurrentItem())
            {
                tabViews.get(i).setTextColor(getResources().
                        getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
            }
            else
            {
                tabViews.get(i).setTextColor(getResources().
                        getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
            }
        }

        tabActions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectTab(0);
            }
        });

        tabPromotion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectTab(1);
            }
        });

        tabTaxiServices.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectTab(2);
            }
        });

        // For example, a status bar 24 px high and a top margin of 10 px give 34 px; a height of 0
        // leaves both margins as inflated.
        int stausBarHeight = ESTApp.instance.screenHelper.getStatusBarHeight();
        ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) actionTitleLayout.getLayoutParams();

        ViewGroup.MarginLayoutParams menuButtonParams = (ViewGroup.MarginLayoutParams) actionButtonMenu.getLayoutParams();

        if (stausBarHeight != 0)
        {
            titleParams.topMargin += stausBarHeight;
            menuButtonParams.topMargin += stausBarHeight;
        }

        // Runs last so the starting tab is chosen after the adapter and indicator are wired; an
        // absent "tabNum" reads as 0, the first page.
        selectTabFromArguments();

        return v;
    }

    private void selectTab(int tabNumber)
    {
        // The pager clamps the number to its page range, so an out-of-range tab lands on the first
        // or last page.
        pager.setCurrentItem(tabNumber);
    }

    private void selectTabFromArguments()
    {
        Bundle args = getArguments();

        if (args != null)
        {
            int tab = args.getInt("tabNum");

            selectTab(tab);
        }
    }

    private void readArguments()
    {
        Bundle args = getArguments();

        if (args != null)
        {
            refcode_url = args.getString("refcodeURL");
            refcode = args.getString("refcode");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public BaseFragment2 createInstance()
    {
        return new ReferralNetFragment();
    }

    @Override
    public void applyOrientation()
    {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void goBack()
    {
        // Closes the side menu and then opens it again, so back brings the menu into view.
        ESTApp.instance.sideMenu.close();
        ESTApp.instance.sideMenu.open();
    }

    @Override
    public boolean isBusy()
    {
        return true;
    }
}
