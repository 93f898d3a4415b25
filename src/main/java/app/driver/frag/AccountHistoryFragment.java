/*
 * Lists the account's payment history as the last page of the account details pager. onCreateView
 * turns each payment from the API client into a PaymentItem. Each item gets the currency symbol,
 * the amount, the commission, a short date and a masked card number matched from the user's saved
 * credit cards. Tapping a row requests check details for that payment's id and opens the check
 * list with that row's commission. A failed request shows an error message with the error status.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Check.CheckDetails;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CheckDetailsCallback;
import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.PaymentItem;
import est.driver.common.TransitionType;
import est.driver.items.PaymentHistoryAdapter;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.json.DrvPayment;
import est.gui.controls.ClickableEmptySpaceListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AccountHistoryFragment extends BaseFragment2 {

	ClickableEmptySpaceListView listView;
	PaymentHistoryAdapter adapter;
	private ArrayList<CreditCard> cards = new ArrayList<CreditCard>();
	private ArrayList<DrvPayment> payments = new ArrayList<DrvPayment>();

	/**
	 * Set only through newInstance, as plain fields rather than fragment arguments. currency must
	 * be non-null before onCreateView, because every item reads its symbol.
	 */
	DrvAccount account;
	DrvCurrency currency;

	/**
	 * Used by the pager adapter for page 3, passing the account and currency that the pager read
	 * from its own arguments.
	 */
	public static AccountHistoryFragment newInstance(DrvAccount account, DrvCurrency currency) {
		AccountHistoryFragment myFragment = new AccountHistoryFragment();

		myFragment.account = account;
		myFragment.currency = currency;

		return myFragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.f_accountdetails_history, container, false);

		listView = (ClickableEmptySpaceListView) rootView.findViewById(R.id.listView);
		Typeface tfLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
		Typeface tfRegular = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);

		// When the auth layer returns null, cards keeps its initial empty list. The matching loop
		// below then simply finds no card, and every row shows the default mask.
		if (ESTApp.instance.auth.getCreditCards() != null)
			cards = ESTApp.instance.auth.getCreditCards();
		payments = getApiClient().getPayments();

		final ArrayList<PaymentItem> items =  new ArrayList<>();
		for(int i = 0; i < payments.size(); i++) {
			PaymentItem item = new PaymentItem();
			DrvPayment payment = payments.get(i);
			item.setId(payment.getPaymentRequestId());
			item.setCurrencySymbol(currency.getSymbol());
			item.setAmount(payment.getAmount());
			item.setCommission(payment.getCommission());
			item.setDate(formatDate(payment.getDate()));

			// This default stays when no saved card's id equals the payment's person card id, or
			// when the matched number is shorter than four characters.
			String cardNumber = "****";
			for(int k = 0; k < cards.size(); k++) {
				CreditCard card = cards.get(k);
				// There is no break, so when several cards share the id, the last match in the
				// list decides the mask. getId is unboxed with longValue before the comparison.
				if(payment.getPersonCardId() == card.getId().longValue()) {

					String cardStr = card.getNumber();
					if(cardStr.length() >= 4) {
						// This keeps only the last four characters. For example, a 16-digit number
						// ending in 4444 becomes "**4444".
						cardNumber = "**" + cardStr.substring(cardStr.length() - 4);
					}
				}
			}

			item.setCardNumber(cardNumber);
			item.setStatus(payment.getPayStatus());

			items.add(item);
		}
		adapter = new PaymentHistoryAdapter(getHostActivity(), items, tfLight);
		listView.setAdapter(adapter);
		// The listener reads the final items list built above. Its positions line up with the
		// adapter's rows, because the adapter was given the same list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				long chequeId = items.get(position).getId();
				ESTApp.instance.auth.checkDetails(chequeId, new CheckDetailsCallback() {
					@Override
					public void onCheckDetailsLoaded(ArrayList<CheckDetails> checks) {

						// The commission comes from the tapped item and is passed on together with
						// the account and currency. The check list can then return to this page
						// with the same data.
						getHostActivity().showChecks(checks, items.get(position).getCommission(), account, currency, TransitionType.Next);
					}

					@Override
					public void onError(APIError error) {
						showInfo("Не удалось получить информацию о чеке" + error.describeStatus());
					}
				});
			}
		});

		return rootView;
	}

	private String formatDate(String dateString) {
		Date date = parseDate(dateString);

		// Despite its name, hourStr holds the day of the month. The result has the form day.month
		// hour:minute, each part padded to two digits.
		String hourStr = padTwoDigits("" + date.getDate());
		// Date.getMonth is zero-based, so one is added. For example, index 2 is shown as "03".
		String monthStr = padTwoDigits( "" + (date.getMonth() + 1) );
		String hStr = padTwoDigits( "" + date.getHours() );
		String minStr = padTwoDigits("" + date.getMinutes());

		return hourStr + "." + monthStr + " " + hStr + ":" + minStr;
	}

	private Date parseDate(String dateString) {
		Date date = null;
		if(dateString != null && !dateString.equals("")) {
			// The input must match the year-month-day hour:minute:second pattern exactly. With
			// lenient parsing off, out-of-range fields such as month 13 cause a ParseException
			// instead of rolling over.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setLenient(false);
			try {
				date = sdf.parse(dateString);
			} catch (ParseException el) {
				el.printStackTrace();
			}
		}

		// A null, empty or unparsable string falls back to the current time. Its year is set to 0,
		// which the deprecated Date API counts from 1900. Because formatDate shows only day, month
		// and time, the row then displays the current moment.
		if(date == null) {
			date = new Date();
			date.setYear(0);
		}

		return date;
	}

	/**
	 * Only single-character strings get a leading zero. "7" becomes "07", while "12" and "" come
	 * back unchanged.
	 */
	private String padTwoDigits(String str) {
		if(str.length() == 1) {
			str = "0" + str;
		}
		return str;
	}


	@Override
	public BaseFragment2 createInstance() {
		return null;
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
	public boolean isBusy() {
		return true;
	}

	@Override
	public void goBack() {
		getHostActivity().showHomeScreen(TransitionType.Back);
	}
}
