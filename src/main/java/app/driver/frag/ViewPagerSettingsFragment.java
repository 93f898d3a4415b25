/*
 * Hosts the settings screen as four swipeable pages with a custom tab strip, an underline
 * indicator and a side-menu button. TabsAdapter creates the sound, general, orders and profiles
 * fragments by position through the child fragment manager. onCreateView wires the pager,
 * indicator and tab frames, colors the tab titles for the current page, and then jumps to the tab
 * named by the "tabNum" argument. The indicator's page listener recolors the titles as the
 * selected page changes, and tapping a tab frame moves the pager to that page.
 */
package app.driver.frag;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.UnderlinePageIndicator;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;

import java.util.ArrayList;

public class ViewPagerSettingsFragment extends BaseFragment2 {
	ViewPager pager;
	FrameLayout actionBarTitleFrame;
	FrameLayout sideMenuButtonFrame;

	/**
	 * As a state pager adapter it can drop pages far from the current one and rebuild them later
	 * through getItem, each time as a fresh instance from the page's newInstance.
	 */
	public static class TabsAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
		/// Количество вкладок
		private static int TAB_COUNT = 4;

		/// Конструктор адаптера
		public TabsAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		/// Получить количество вкладок
		@Override
		public int getCount() {
			return TAB_COUNT;
		}

		/// Создать фрагмент для отображения вкладки
		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			// Positions 0 to 3 map to sound, general, orders and profiles; any other position
			// leaves f null, but getCount limits the pager to those four.
			switch (position) {
				case 0:
					f = SoundSettingsFragment.newInstance();
					break;
				case 1:
					f = SettingsFragment.newInstance();
					break;
				case 2:
					f = OrdersSettingsFragment.newInstance();
					break;
				case 3:
					f = ProfilesSettingsFragment.newInstance();
					break;
			}
			return f;
		}

		/// The pages are not kept with the pager's state: shown again (back from the cache list),
		/// the screen makes them anew on the tab it was left on, as the kept ones belonged to a
		/// child manager that is gone.
		@Override
		public Parcelable saveState() {
			return null;
		}

		/// Получить заголовок вкладки
		@Override
		public CharSequence getPageTitle(int position) {
			// Gives "Page " plus the index, e.g. "Page 2"; the labels the user sees are the
			// separate text views in the layout.
			return "Page " + position;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_settings_pager, container, false);

		pager = (ViewPager) view.findViewById(R.id.vpPager);
		// The child fragment manager makes the page fragments belong to this fragment, so they are
		// removed together with it.
		TabsAdapter adapter = new TabsAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);

		TextView actionBarTitle = (TextView) view.findViewById(R.id.actionBarTitle);
		final TextView tabTitle0 = (TextView) view.findViewById(R.id.tabTitle0);
		final TextView tabTitle1 = (TextView) view.findViewById(R.id.tabTitle1);
		final TextView tabTitle2 = (TextView) view.findViewById(R.id.tabTitle2);
		final TextView tabTitle3 = (TextView) view.findViewById(R.id.tabTitle3);
		actionBarTitleFrame = (FrameLayout) view.findViewById(R.id.actionBarTitleFrame);
		sideMenuButtonFrame = (FrameLayout) view.findViewById(R.id.sideMenuActionBarButton);

		FrameLayout tabFrame0 = (FrameLayout) view.findViewById(R.id.tabTitleFrameL0);
		FrameLayout tabFrame1 = (FrameLayout) view.findViewById(R.id.tabTitleFrameL1);
		FrameLayout tabFrame2 = (FrameLayout) view.findViewById(R.id.tabTitleFrameL2);
		FrameLayout tabFrame3 = (FrameLayout) view.findViewById(R.id.tabTitleFrameL3);

		sideMenuButtonFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSideMenu();
			}
		});

		// Titles are added in tab order so a list index equals a page index, which both coloring
		// loops rely on.
		final ArrayList<TextView> tabTitles = new ArrayList<>();
		tabTitles.add(tabTitle0);
		tabTitles.add(tabTitle1);
		tabTitles.add(tabTitle2);
		tabTitles.add(tabTitle3);

		//Задаём шрифт для заголовков вкладок
		Typeface pfSquareSansProRegular = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
		Typeface pfSquareSansProItalic = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
		actionBarTitle.setTypeface(pfSquareSansProItalic);
		tabTitle0.setTypeface(pfSquareSansProRegular);
		tabTitle1.setTypeface(pfSquareSansProRegular);
		tabTitle2.setTypeface(pfSquareSansProRegular);
		tabTitle3.setTypeface(pfSquareSansProRegular);

		//Задаём и конфигурируем индикатор страниц
		UnderlinePageIndicator indicator = (UnderlinePageIndicator) view.findViewById(R.id.titles);

		indicator.setSelectedColor(getResources().getColor(R.color.color_side_menu_item_counter));
		indicator.setBackgroundColor(getResources().getColor(R.color.color_media_actionbar_background));
		indicator.setViewPager(pager);
		indicator.setFades(false);
		// The indicator is attached to the pager above and passes page changes on to this
		// listener; only onPageSelected acts, giving the selected title the active color and every
		// other title the inactive one.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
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
		// Syncs the indicator and title colors with the pager's current item now, because the
		// listener only runs on later changes.
		indicator.setCurrentItem(pager.getCurrentItem());

		for (int i = 0; i < tabTitles.size(); i++) {
			if (i == pager.getCurrentItem()) {
				tabTitles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
			} else {
				tabTitles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
			}
		}

		tabFrame0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});

		tabFrame1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});

		tabFrame2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(2);
			}
		});

		tabFrame3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(3);
			}
		});

		// Runs after the listeners are set, so a jump to another tab also recolors the titles
		// through onPageSelected.
		selectTabFromArguments();

		return view;
	}

	/// Перейти к вкладке
	private void selectTab(int i) {
		pager.setCurrentItem(i);
	}

	/// Перейти к вкладке, указанной в аргументах
	private void selectTabFromArguments() {
		// With no arguments the pager stays on its current page; with arguments that lack
		// "tabNum", getInt returns 0 and the first tab is selected.
		if (getArguments() != null) {
			Bundle args = getArguments();
			int tabNum = args.getInt("tabNum");
			selectTab(tabNum);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public BaseFragment2 createInstance() {
		// Returns a new pager screen, while the page fragments return null from the same method.
		return new ViewPagerSettingsFragment();
	}

	@Override
	public void handleMessage(Message m) {
		int flags = m.what;
	}

	@Override
	public void updateTopPadding() {
		// The scaled offset is truncated to int, e.g. offset 24 with factor 1.5 gives 36, which is
		// added to both top margins; a result of 0 leaves them untouched. It adds to the current
		// margins, so each call shifts them again.
		int top = (int) ((double) getTopOffset() * getScaleFactor());
		ViewGroup.MarginLayoutParams actbarTitleLP = (ViewGroup.MarginLayoutParams) actionBarTitleFrame.getLayoutParams();
		ViewGroup.MarginLayoutParams actbarButtonLP = (ViewGroup.MarginLayoutParams) sideMenuButtonFrame.getLayoutParams();
		if (top != 0) {
			actbarTitleLP.topMargin += top;
			actbarButtonLP.topMargin += top;
		}
	}

	@Override
	public void goBack() {
		// Back only closes the side menu when it is open and a host activity exists; otherwise it
		// does nothing on this screen.
		if ((getHostActivity() != null) && (ESTApp.instance.sideMenu.opened))
			ESTApp.instance.sideMenu.close(50);
	}

	@Override
	public boolean isBusy() {
		return true;
	}

	@Override
	public BaseFragment2 createTabInstance() {
		return null;
	}
}
