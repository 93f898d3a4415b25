/*
 * Hosts the four account details pages in a ViewPager. It has a row of tab titles kept in sync by
 * an underline indicator, a back button and a help button. The account and currency come from the
 * fragment arguments and are handed to the pager adapter for the history page. They are also
 * passed on when the help screen is opened. An optional tabNum argument picks the starting page.
 * Going back reloads the driver's credit cards and shows the accounts screen. If session data or
 * the cards are unavailable, it falls back to the home screen.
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

import com.viewpagerindicator.UnderlinePageIndicator;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CreditCardCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;

import java.util.ArrayList;
import java.util.List;

public class AccountPagerFragment extends BaseFragment2 {
	ViewPager pager;
	FrameLayout actionBarTitleFrame;
	FrameLayout sideMenuButton;
	FrameLayout questionButton;

	TextView actionBarTitle;

	/**
	 * These stay null when no arguments were supplied. They are read in onCreateView and reused by
	 * the help button and by loadCardsAndProceed.
	 */
	private DrvAccount account = null;
	private DrvCurrency currency = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * FragmentStatePagerAdapter may destroy pages that are off screen and ask for them again.
	 * getItem therefore builds a new fragment on every call instead of caching one.
	 */
	public static class AccountPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
		/**
		 * This count must match the four cases in getItem and the four tab title views that the
		 * page listener colours.
		 */
		private static int pageCount = 4;

		DrvAccount account = null;
		DrvCurrency currency = null;

		public AccountPagerAdapter(DrvAccount account, DrvCurrency currency, FragmentManager fm) {
			super(fm);
			this.account = account;
			this.currency = currency;
		}

		// page count
		@Override
		public int getCount() {
			return pageCount;
		}

		// fragment for the given page
		@Override
		public Fragment getItem(int position) {
			// Position 3 is the payment history page. CheckListFragment returns to it by asking
			// the host for tab 3.
			switch(position) {
				case 0:
					return new StubOrderDetailsFragment();
				case 1:
					return new AccountDriversFragment();
				case 2:
					return new AccountClientsFragment();
				case 3:
					return AccountHistoryFragment.newInstance(account, currency);
			}
			// This is reached only for positions outside 0–3, which the pager does not request
			// while getCount returns 4.
			return null;
		}

		// page title
		@Override
		public CharSequence getPageTitle(int position) {
			return "Page " + position;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.f_accountdetails_pager, container, false);
		actionBarTitle = rootView.findViewById(R.id.actionBarTitle);
		TextView tabTitle0 = rootView.findViewById(R.id.tabTitle0);
		TextView tabTitle1 = rootView.findViewById(R.id.tabTitle1);
		TextView tabTitle2 = rootView.findViewById(R.id.tabTitle2);
		TextView tabTitle3 = rootView.findViewById(R.id.tabTitle3);
		TextView actionBarQuestion = rootView.findViewById(R.id.tvActionBarQuestion);
		actionBarTitleFrame = rootView.findViewById(R.id.actionBarTitleFrame);
		sideMenuButton = rootView.findViewById(R.id.sideMenuActionBarButton);
		questionButton = rootView.findViewById(R.id.actionBarQuestionButton);

		FrameLayout tabTitleFrame0 = rootView.findViewById(R.id.tabTitleFrameL0);
		FrameLayout tabTitleFrame1 = rootView.findViewById(R.id.tabTitleFrameL1);
		FrameLayout tabTitleFrame2 = rootView.findViewById(R.id.tabTitleFrameL2);
		FrameLayout tabTitleFrame3 = rootView.findViewById(R.id.tabTitleFrameL3);

		Bundle args = getArguments();
		if(args != null) {
			account = args.getParcelable("account");
			currency = args.getParcelable("currency");
			// The title is set only when arguments exist, and it assumes the account parcelable is
			// then present. Without arguments the title keeps its layout text.
			actionBarTitle.setText("СЧЕТ № " + account.getAccountId());
		}

		pager = (ViewPager) rootView.findViewById(R.id.vpPager);
		// The child fragment manager is used because the pages are nested inside this fragment and
		// share its lifecycle.
		pager.setAdapter(new AccountPagerAdapter(account, currency, getChildFragmentManager()));

		sideMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// The list order matches page indices, so index k in the colour loops refers to page k.
		final List<TextView> tabTitles = new ArrayList<>();
		tabTitles.add(tabTitle0);
		tabTitles.add(tabTitle1);
		tabTitles.add(tabTitle2);
		tabTitles.add(tabTitle3);

		Typeface tfLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
		Typeface tfRegular = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
		Typeface tfItalic = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);

		actionBarTitle.setTypeface(tfLight);
		tabTitle0.setTypeface(tfLight);
		tabTitle1.setTypeface(tfLight);
		tabTitle2.setTypeface(tfLight);
		tabTitle3.setTypeface(tfLight);
		actionBarQuestion.setTypeface(tfRegular);

		UnderlinePageIndicator titleIndicator = (UnderlinePageIndicator) rootView.findViewById(R.id.titles);
		titleIndicator.setSelectedColor(getResources().getColor(R.color.color_side_menu_item_counter));
		titleIndicator.setBackgroundColor(getResources().getColor(R.color.color_media_main_background));

		// The indicator is attached to the pager first. The page listener is then registered on
		// the indicator rather than on the pager, because the indicator takes over the pager's
		// page-change callback and forwards events to this listener.
		titleIndicator.setViewPager(pager);
		titleIndicator.setFades(false);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				for(int k = 0; k < tabTitles.size(); k++) {
					if(k == i) {
						tabTitles.get(k).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
					} else {
						tabTitles.get(k).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
					}
				}
			}

			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override public void onPageScrollStateChanged(int arg0) {
			}
		});
		// onPageSelected does not fire for the page that is already showing. This loop therefore
		// colours the titles once for the initial page.
		titleIndicator.setCurrentItem(pager.getCurrentItem());
		for(int k = 0; k < tabTitles.size(); k++) {
			if(k == pager.getCurrentItem()) {
				tabTitles.get(k).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
			} else {
				tabTitles.get(k).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
			}
		}

		questionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "https://help.example/post/669/?nh";
				// The current tab index is passed along with the account and currency when the
				// help screen is opened.
				int tabNum = pager.getCurrentItem();
				getHostActivity().showWebRulesTab(url, account, currency, tabNum, TransitionType.Next);
			}
		});

		tabTitleFrame0.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
			selectTab(0);
			}
		});
		tabTitleFrame1.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				selectTab(1);
			}
		});
		tabTitleFrame2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				selectTab(2);
			}
		});
		tabTitleFrame3.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				selectTab(3);
			}
		});

		// This runs after the listener is set, so that switching to another page through
		// setCurrentItem recolours the titles. When tabNum equals the current page, no callback
		// fires, but the loop above has already coloured it.
		selectTabFromArgs();

		return rootView;
	}

	final private void selectTab(int i) {
		pager.setCurrentItem(i);
	}

	final private void selectTabFromArgs() {
		Bundle args = getArguments();
		if(args != null) {
			// getInt returns 0 when the key is absent, so arguments without tabNum open the first
			// page.
			int tabNum = args.getInt("tabNum");
			selectTab(tabNum);
		}
	}

	private void loadCardsAndProceed() {
		// Without an app instance, session or driver, there is nothing to build the accounts
		// screen from, so it returns home.
		if(ESTApp.instance == null || ESTApp.instance.session == null || ESTApp.instance.session.organization.driver == null) {
			getHostActivity().showHomeScreen(TransitionType.Back);

			return;
		}

		final ArrayList cardIds = ESTApp.instance.session.organization.driver.getAccounts();
		final ArrayList personCardIds = ESTApp.instance.session.organization.driver.getCurrencies();

		// Cards are requested only when both driver lists are non-empty. Either list being null or
		// empty leads straight to the home screen.
		if(cardIds != null && cardIds.size() > 0 && personCardIds != null && personCardIds.size() > 0) {

			ESTApp.instance.auth.loadCreditCards(new CreditCardCallback() {
				@Override
				public void onCreditCardsLoaded(ArrayList<CreditCard> cards) {
					// The accounts screen receives both driver lists, the loaded cards and this
					// page's account, with a Back transition.
					getHostActivity().showAccounts(cardIds, personCardIds, cards, account, TransitionType.Back);
				}

				@Override
				public void onError(APIError error) {
					getHostActivity().showHomeScreen(TransitionType.Back);
				}
			});
		} else {
			getHostActivity().showHomeScreen(TransitionType.Back);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public BaseFragment2 createInstance() {
		return new AccountPagerFragment();
	}

	@Override
	public boolean isBusy() {
		return true;
	}

	@Override
	public void applyOrientation() {
		getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void handleMessage(Message message) {
		int what = message.what;
	}

	@Override
	public BaseFragment2 createTabInstance() {
		return null;
	}

	@Override
	public void updateTopPadding() {
		// The offset is scaled and truncated to int. For example, an offset of 25 at scale 1.5
		// gives 37.
		int topOffset = (int) ((double) getTopOffset() * getScaleFactor());

		ViewGroup.MarginLayoutParams lpActionBarTitleFrame = (ViewGroup.MarginLayoutParams)actionBarTitleFrame.getLayoutParams();
		ViewGroup.MarginLayoutParams lpSideMenuButton = (ViewGroup.MarginLayoutParams)sideMenuButton.getLayoutParams();
		ViewGroup.MarginLayoutParams lpQuestionButton = (ViewGroup.MarginLayoutParams)questionButton.getLayoutParams();

		// The offset is added to whatever top margin each view already has, rather than replacing
		// it. A zero offset leaves the margins untouched.
		if(topOffset != 0) {
			lpActionBarTitleFrame.topMargin += topOffset;
			lpSideMenuButton.topMargin += topOffset;
			lpQuestionButton.topMargin += topOffset;
		}
	}

	@Override
	public void goBack() {
		loadCardsAndProceed();
	}
}
