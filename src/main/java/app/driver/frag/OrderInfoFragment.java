package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import est.driver.R;
import est.driver.common.FormatUtils;
import est.driver.common.HeaderTextView;
import est.driver.json.Address;
import est.driver.json.JsonRecord;
import est.driver.user.UserSession;

/**
 * Shows the current order's pickup address, comment, destinations and preset time. Every view is
 * filled by refreshInfo.
 */
public class OrderInfoFragment extends BaseFragment {

	HeaderTextView addressFrom;
	TextView addressFromExtra;
	TextView addressFromExtra2;
	TextView addressTo;

	FrameLayout preTimeFrame;
	TextView preTimeHours;
	TextView preTimeMinutes;

	@Override
	public CharSequence getTitle () {
		return getString( R.string.taxo_slide_order );
	}

	@Override
	public View onCreateView ( LayoutInflater inflater,
							   ViewGroup container, Bundle savedInstanceState ) {

		View rootView = inflater.inflate( R.layout.nf_zakaz_wo2, container, false );

		addressFrom = ( HeaderTextView ) rootView.findViewById( R.id.htvAdrFrom );
		addressFromExtra = ( TextView ) rootView.findViewById( R.id.tvAdrFromEx );
		addressFromExtra2 = ( TextView ) rootView.findViewById( R.id.tvAdrFromEx2 );
		addressTo = ( TextView ) rootView.findViewById( R.id.tvAdrTo );

		preTimeFrame = ( FrameLayout ) rootView.findViewById( R.id.flPreTime );
		preTimeHours = ( TextView ) rootView.findViewById( R.id.tvPreTimeH );
		preTimeMinutes = ( TextView ) rootView.findViewById( R.id.tvPreTimeM );

		// The views must be bound above before this call, because refreshInfo writes to all of
		// them.
		refreshInfo();

		return rootView;
	}

	/*** Update order info on view ***/
	void refreshInfo () {

		// With no user, or with no order or no client, this returns before touching any view, so
		// the earlier content stays on screen.
		UserSession user = getUser();
		if ( user == null ) {
			return;
		}

		JsonRecord order = user.orders.current;
		if(order == null)
		{
			return;
		}
		final Address adrFrom = order.getFrom();

		if ( adrFrom != null ) {
			addressFrom.setText( FormatUtils.format( adrFrom.getName() ) );
			addressFromExtra.setText( FormatUtils.format( adrFrom.getDetails() ) );
			addressFromExtra.setVisibility( View.VISIBLE );
		}
		else {
			addressFrom.setText( "" );
			addressFromExtra.setText( "" );
			addressFromExtra.setVisibility( View.GONE );
		}

		final String comment = order.getFromExtra();
		if ( comment == null || comment.length() == 0 ) {
			addressFromExtra2.setText( "" );
			addressFromExtra2.setVisibility( View.GONE );
		}
		else {
			addressFromExtra2.setVisibility( View.VISIBLE );
			addressFromExtra2.setText( FormatUtils.format( comment ) );
		}

		final Address[] adrTo = order.getDestinations();
		String addr2 = "";

		if ( adrTo != null ) {
			boolean firstUsed = false;
			// Null entries are skipped, and the separator goes only between kept entries. Details
			// shorter than two characters are dropped. Names "A" and "B", with "x2" as B's
			// details, give "A, B (x2)".
			for ( Address addr : adrTo ) {
				if ( addr != null ) {
					if ( firstUsed ) {
						addr2 += ", ";
					}
					addr2 += addr.getName();
					final String extra = addr.getDetails();
					if ( extra != null && extra.length() > 1 )
						addr2 += " (" + extra + ")";
					firstUsed = true;
				}
			}
		}
		// A null or empty array gives an empty string, which clears the previous destinations.
		addressTo.setText( addr2 );

		// Null is checked first because comparing the Integer with 1 unboxes it.
		if(order.getPreTimeFlag() != null && order.getPreTimeFlag() == 1) {
			final Time preTime = new Time();
			preTime.set(order.getPreTime(user));

			final String h = preTime.format("%H");
			final String m = preTime.format("%M");

			int mHour = Integer.parseInt(h);
			int mMinute = Integer.parseInt(m);

			// Splitting into tens and units keeps two digits per part: 9:05 shows as "09" and
			// "05".
			int hour0 = mHour / 10;
			int hour1 = mHour % 10;
			int minute0 = mMinute / 10;
			int minute1 = mMinute % 10;

			preTimeHours.setText("" + hour0 + hour1);
			preTimeMinutes.setText("" + minute0 + minute1);
			preTimeFrame.setVisibility(View.VISIBLE);
		} else {
			preTimeFrame.setVisibility(View.GONE);
		}
	}

	@Override
	public void handleMessage( Message message ) {
		// Only message code 18 redraws the view. All other codes are ignored.
		if ( message.what == 18 )
			refreshInfo();
	}
}
