/*
 * Shows the fiscal checks for one payment, sorted so the latest confirmation time comes first. The
 * list sits below an action bar with an empty title and a hidden help button. The checks, total
 * commission, account and currency arrive as fragment arguments. The commission and currency go to
 * the list adapter, and the account and currency are used to go back to the history tab of the
 * account pager.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.Check.CheckDetails;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.CheckListAdapter;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CheckListFragment extends BaseFragment2 {

	ListView checksList;

	/**
	 * These stay null or zero when no arguments were given. In that case the adapter is built with
	 * a null list.
	 */
	private ArrayList<CheckDetails> checks;
	private float totalCommission;
	private DrvAccount account;
	private DrvCurrency currency;

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.f_accountdetails_check, container, false);

		setupItalicActionBar(rootView, "");

		FrameLayout questionButton = rootView.findViewById(R.id.actionBarQuestionButton);
		// INVISIBLE keeps the action bar layout unchanged while hiding the help button, which this
		// screen does not use.
		questionButton.setVisibility(View.INVISIBLE);
		
		// The arguments must be loaded before the adapter is created, because the adapter takes
		// checks, totalCommission and currency as they are at construction.
		loadArguments();

		checksList = (ListView) rootView.findViewById(R.id.lvItems);
		checksList.setDivider(null);
		checksList.setDividerHeight(0);
		Typeface tf = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
		CheckListAdapter adapter = new CheckListAdapter(getContext(), checks, totalCommission, currency, tf);

		checksList.setAdapter(adapter);
		// Passing null removes any click handling, so rows are display-only.
		checksList.setOnItemClickListener(null);

		return rootView;
	}

	private void loadArguments() {
		Bundle args = getArguments();

		if(args != null) {
			checks = args.getParcelableArrayList("checks");

			// Lists with zero or one entries are already in order and are left unsorted.
			if(checks != null && checks.size() > 1) {
				// newest first
				Collections.sort(checks, new Comparator() {
					@Override
					public int compare(Object first, Object second) {
						return compareDetails((CheckDetails)first, (CheckDetails)second);
					}

					public int compareDetails(CheckDetails one, CheckDetails two) {
						Long firstConfirmationTime = one.getFiscalizationDeviceInfo().getConfirmationTime();

						// The second value is compared against the first, which reverses the
						// natural order. For example, times 100 and 200 sort as 200 then 100, so
						// the newest comes first.
						return two.getFiscalizationDeviceInfo().getConfirmationTime().compareTo(firstConfirmationTime);
					}
				});
			}
			// getFloat returns 0 when the key is missing.
			totalCommission = args.getFloat("totalCommission");
			account = args.getParcelable("account");
			currency = args.getParcelable("currency");
		}
	}

	@Override
	public boolean isBusy() {
		return true;
	}

	@Override
	public BaseFragment2 createInstance() {
		return new CheckListFragment();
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
	public void goBack() {
		// Tab 3 is the payment history page in AccountPagerFragment's adapter, which is where this
		// list is opened from.
		int tabNum = 3;
		getHostActivity().showAccountTab(account, currency, tabNum, TransitionType.Previous);
	}
}
