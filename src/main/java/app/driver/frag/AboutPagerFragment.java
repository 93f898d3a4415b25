/*
 * Shows the about section as a swipeable pager of three tabs under a custom action bar, with an
 * underline indicator and three tappable tab titles. onCreateView builds the pager and picks its
 * adapter. It then wires the indicator so that selecting a page recolors the titles, and finally
 * jumps to the tab named in the arguments. With the media adapter the tabs sit on the adapter's
 * last three positions, so scrollToTab and the indicator listener both translate between tab index
 * and adapter position using getCount(). updateTopPadding and goBack use the frames and side menu
 * found in onCreateView, so the view must exist first.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.UnderlineHiddenPageIndicator;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.MediaPagerAdapter;

import java.util.ArrayList;

public class AboutPagerFragment extends BaseFragment2 {

	public AboutPagerFragment() {

	}

	ViewPager viewPager;
	FrameLayout actionBarTitleFrame;
	FrameLayout sideMenuButton;
	/**
	 * Chooses MediaPagerAdapter while true and the fixed three-page AboutPagerAdapter otherwise;
	 * the tab-position shift below only applies in the MediaPagerAdapter case.
	 */
	private boolean useCustomAdapter = true;
	MediaPagerAdapter pageAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_about_pager, container, false);

		ViewPager vp = (ViewPager) v.findViewById(R.id.vpPager);
		this.viewPager = vp;
		// Keeps up to two pages on each side of the current one alive; with three pages, all of
		// them stay created while swiping.
		vp.setOffscreenPageLimit(2);
		if (!useCustomAdapter) {
			vp.setAdapter(new AboutPagerAdapter(getHostActivity(), getChildFragmentManager()));
		} else {
			// The listener lets the adapter move the pager by asking for a position, which goes
			// straight to setCurrentItem.
			pageAdapter = new MediaPagerAdapter(getHostActivity(), 684L,  new MediaPagerAdapter.OnPageRequestListener() {

				@Override
				public void onPageRequested(int pos) {
					viewPager.setCurrentItem(pos);
				}

			}, getChildFragmentManager());
			vp.setAdapter(pageAdapter);
			vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				// prevPosition and returning persist across callbacks: returning is raised in
				// onPageSelected and consumed once the scroll settles.
				int prevPosition = 0;
				
				private boolean returning = false; 
				
				@Override
				public void onPageSelected(int position) {
						
					System.out.println("fsdfsd");
					// Only a move to a lower position before the last three pages counts as
					// returning. Example: with 6 pages, going from 2 to 1 sets it, but going from
					// 4 to 3 does not, since 3 is a tab position.
					if (position < pageAdapter.getCount() - 3) {
						if (position < prevPosition) {
							
							returning = true;
						
						}
					}
					prevPosition = position;
					
				}

				@Override
				public void onPageScrolled(int pos, float pOpt, int px) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {
					
					// Circular mode is switched off only once the pager is at rest, so the adapter
					// does not change in the middle of a swipe; clearing the flag makes this
					// happen once per return.
					if (state == ViewPager.SCROLL_STATE_IDLE && returning) {
						pageAdapter.setCircular(false);
						
						returning = false;
					}
					System.out.println("fsdfsd");
				}
			});
		}

		TextView actionBarTitle = (TextView) v.findViewById(R.id.actionBarTitle);
		TextView tabTitle0      = (TextView)  v.findViewById(R.id.tabTitle0);
		TextView tabTitle1      = (TextView)  v.findViewById(R.id.tabTitle1);
		TextView tabTitle2      = (TextView)  v.findViewById(R.id.tabTitle2);
		this.actionBarTitleFrame  = (FrameLayout) v.findViewById(R.id.actionBarTitleFrame);
		this.sideMenuButton       = (FrameLayout) v.findViewById(R.id.sideMenuActionBarButton);



		FrameLayout tabTitleFrameL0      = (FrameLayout)  v.findViewById(R.id.tabTitleFrameL0);
		FrameLayout tabTitleFrameL1      = (FrameLayout)  v.findViewById(R.id.tabTitleFrameL1);
		FrameLayout tabTitleFrameL2      = (FrameLayout)  v.findViewById(R.id.tabTitleFrameL2);

		sideMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openSideMenu();
			}

		});

		final ArrayList<TextView> tabTitles = new ArrayList<>();
		tabTitles.add(tabTitle0);
		tabTitles.add(tabTitle1);
		tabTitles.add(tabTitle2);

		Typeface tfNormal = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
		Typeface tfItalic = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);;
		actionBarTitle.setTypeface(tfItalic);
		tabTitle0.setTypeface(tfNormal);
		tabTitle1.setTypeface(tfNormal);
		tabTitle2.setTypeface(tfNormal);

		UnderlineHiddenPageIndicator indicator = (UnderlineHiddenPageIndicator) v.findViewById(R.id.titles);
		indicator.setSelectedColor(getResources().getColor(R.color.color_side_menu_item_counter));
		indicator.setBackgroundColor(getResources().getColor(R.color.color_media_actionbar_background));
		indicator.setViewPager(vp);
		indicator.setFades(false);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				
				// The tabs occupy the last three adapter positions
				if (useCustomAdapter) {
					// Example: with 5 adapter positions, 3 maps to tab 1 and 4 to tab 2, while 0
					// to 2 all map to tab 0.
					if (pageAdapter.getCount() - 2 == position) {
						position = 1;
					} else if (pageAdapter.getCount() - 1 == position) {
						position= 2;
					} else {
						position = 0;
					}
				}
				// Exactly one title gets the active color and the other two the inactive one.
				for (int i = 0; i < tabTitles.size(); i++) {
					if (i == position) {
						tabTitles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
					} else {
						tabTitles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// Syncs the indicator and the title colors to the pager's starting item before any swipe,
		// comparing the raw item number with the tab index.
		indicator.setCurrentItem(vp.getCurrentItem());
		for (int j = 0; j < tabTitles.size(); j++) {
			if (j == vp.getCurrentItem()) {
				tabTitles.get(j).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
			} else {
				tabTitles.get(j).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
			}
		}
		
		tabTitleFrameL0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollToTab(0);
			}
			
		});
		
		tabTitleFrameL1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollToTab(1);
			}
			
		});
		
		tabTitleFrameL2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollToTab(2);
			}
			
		});
		
		// Runs last, after the adapter, indicator and title listeners are in place, so the jump
		// both moves the pager and recolors the titles.
		selectTabFromArguments();

		return v;
	}

	private void scrollToTab(int pos) {
		
		// Tab indices are relative to the last three adapter positions
		pos += viewPager.getAdapter().getCount() - 3;
		viewPager.setCurrentItem(pos);
	}

	private void selectTabFromArguments() {
		
		Bundle arguments = getArguments();
		if (arguments != null) {
			// A missing tabNum key reads as 0, so a bundle without it opens the first tab; with no
			// bundle at all, the pager keeps its own starting item.
			int tabNum = arguments.getInt("tabNum");
			scrollToTab(tabNum);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	

	public static class AboutPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
	    
		/**
		 * Matches the three cases in getItem; any other position gets a null fragment.
		 */
		private static int pageCount = 3;
		
		ESTActivity activity = null;
		
		public	AboutPagerAdapter(ESTActivity activity, FragmentManager fm) {
	        super(fm);
	        this.activity = activity;
	    }
		
	    @Override
	    public int getCount() {
	        return pageCount;
	    }
	    
	    @Override
	    public Fragment getItem(int position) {
	    	
	    	switch (position) {
	    	case 0:
	    		// In debug mode the host activity loads a different web page into the first tab;
	    		// both versions use the same display flags.
	    		if (activity.isDebugMode())
	    			return WebRulesFragment.newInstance("https://news.example/post/647?nh", false, true);
	    		else 
	    			return WebRulesFragment.newInstance("https://news.example/post/684?nh", false, true);
	    	case 1:
	    		return AboutFeedbackFragment.newInstance();
	    	case 2:
	    		return StatsFragment.newInstance();
	    	default: return null;
	    	}
	    }
	    
	    @Override
	    public CharSequence getPageTitle(int position) {
	    	return "Page " + position;
	    }
	}

	@Override
	public BaseFragment2 createInstance() {
		return new AboutPagerFragment();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		
		}
	}

	@Override
	public void updateTopPadding() {
		int topOffset = getTopOffset();
		double scale = getScaleFactor();
		// Example: offset 40 at scale 1.5 gives 60; the cast drops any fraction.
		int topMargin = (int) (topOffset * scale);
		
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) actionBarTitleFrame.getLayoutParams();
		ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) sideMenuButton.getLayoutParams();
		
		// The margin is added to the current value rather than set, so each call with a non-zero
		// offset moves both frames further down.
		if (topMargin != 0) {
			layoutParams.topMargin += topMargin;
			layoutParams2.topMargin += topMargin;
		}
		
	}
	
	@Override
	public void applyOrientation() {
		getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public void goBack() {
		// Back only closes the side menu when it is open; otherwise navigation is left unchanged.
		if (getHostActivity() != null && ESTApp.instance.sideMenu.opened) {
			ESTApp.instance.sideMenu.close(50);
		}
		
	}
	
	@Override
	public boolean isBusy() {
		return false;
	}
	
	@Override
	public BaseFragment2 createTabInstance() {
		return null;
	}
}
