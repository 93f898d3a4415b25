/*
 * Shows one shift's details and lets the driver buy it. onCreate takes the Shift from the "shift"
 * argument, and onCreateView finds the views and calls bindShift. bindShift fills in the start
 * time, duration, cost, up to two purchase dates and the currency symbol from the current user
 * session. The right button sends a BuyShiftRequest through onBuyClick; a non-zero result returns
 * to the shift list, as the left button and goBack do.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.R;
import est.driver.common.HeaderTextView;
import est.driver.common.RequestCallback;
import est.driver.common.TransitionType;
import est.driver.json.ApiResponse;
import est.driver.json.BuyShiftRequest;
import est.driver.json.PurchasedShift;
import est.driver.json.Shift;
import est.driver.user.Currency;
import est.driver.user.UserSession;

import java.util.ArrayList;

public class ViewShiftFragment extends BaseFragment2 {

    Shift shift;
    HeaderTextView shiftNameView;
    TextView timeToHoursView;
    TextView timeToMinutesView;
    TextView durationView;
    TextView timeHoursView;
    HeaderTextView costView;
    ImageView buyIcon;
    FrameLayout date1;
    TextView date1View;
    FrameLayout date2;
    TextView date2View;
    FrameLayout leftButton;
    FrameLayout rightButton;
    TextView currencyLeftView;
    TextView currencyRightView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // When isFirstRun reports true, the fragment navigates away through the base class goBack,
        // not the override below, and leaves shift null so bindShift and onBuyClick return without
        // doing anything.
        if (isFirstRun(args))
        {
            super.goBack();
            return;
        }

        this.shift = (Shift)args.getSerializable("shift");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.f_viewshift, container, false);

        this.leftButton = (FrameLayout)fragmentView.findViewById(R.id.vo_flLeftButton);
        this.rightButton = (FrameLayout)fragmentView.findViewById(R.id.vo_flRightButton);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuyClick();
            }
        });

        shiftNameView = (HeaderTextView)fragmentView.findViewById(R.id.tvShiftName);
        timeToHoursView = (TextView)fragmentView.findViewById(R.id.tvTimeToH);
        timeToMinutesView = (TextView)fragmentView.findViewById(R.id.tvTimeToM);
        durationView = (TextView)fragmentView.findViewById(R.id.tvDuration);
        timeHoursView = (TextView)fragmentView.findViewById(R.id.tvTimeH);
        buyIcon = (ImageView)fragmentView.findViewById(R.id.ivShiftBuy);
        date1 = (FrameLayout)fragmentView.findViewById(R.id.flShiftDate1);
        date1View = (TextView)fragmentView.findViewById(R.id.tvShiftDate1);
        date2 = (FrameLayout)fragmentView.findViewById(R.id.flShiftDate2);
        date2View = (TextView)fragmentView.findViewById(R.id.tvShiftDate2);
        costView = (HeaderTextView)fragmentView.findViewById(R.id.tvShiftCost);
        currencyLeftView = (TextView)fragmentView.findViewById(R.id.tvCurrencyLeft);
        currencyRightView = (TextView)fragmentView.findViewById(R.id.tvCurrencyRight);

        bindShift();

        setupActionBar(fragmentView, getString(R.string.actionbar_title_viewshift));

        return fragmentView;
    }

    void bindShift()
    {
        UserSession u = getUser();

        // Both a user session and a shift are needed; without either, every view keeps what the
        // layout gave it.
        if (u == null || shift == null) return;

        shiftNameView.setText(shift.getName());

        try
        {
            // Expects "HH:MM", so "08:30" splits into "08" and "30". A string without a colon
            // makes parts[1] throw, and a null start time throws too; both fall back to formatting
            // the start timestamp.
            String[] parts = shift.getStartTime().split(":");
            timeToHoursView.setText(parts[0]);
            timeToMinutesView.setText(parts[1]);
        }
        catch(Exception e)
        {
            android.text.format.Time t = new android.text.format.Time();
            t.set(shift.getStartTimestamp());
            timeToHoursView.setText(t.format("%H"));
            timeToMinutesView.setText(t.format("%M"));
        }

        // Up to 24 hours shows hours; longer shifts show whole days by integer division, so 48
        // gives 2 days and 30 gives 1.
        if (shift.getDurationHours() <= 24)
        {
            durationView.setText( Integer.toString(shift.getDurationHours()) );
            timeHoursView.setText(getString(R.string.time_hour));
        }
        else
        {
            durationView.setText( Integer.toString(shift.getDurationHours()/24) );
            timeHoursView.setText(getString(R.string.time_day));
        }

        // The cast drops the fraction, so a cost of 149.9 shows as 149.
        costView.setText( (int)shift.getCost().floatValue()  + "");

        // Get purchased shifts
        ArrayList<PurchasedShift> shifts = u.purchasedShifts.findByShiftId(shift.getId());
        // Only the first two purchases are shown. With none, the purchased icon and both date
        // frames are hidden but keep their space.
        if (shifts.size() == 0)
        {
            buyIcon.setVisibility(View.INVISIBLE);
            date1.setVisibility(View.INVISIBLE);
            date2.setVisibility(View.INVISIBLE);
        }
        else
        {
            buyIcon.setVisibility(View.VISIBLE);

            PurchasedShift sh1 = shifts.get(0);
            date1.setVisibility(View.VISIBLE);
            android.text.format.Time t1 = new android.text.format.Time();
            t1.set(sh1.getDate());
            String day = t1.format("%d");
            // %m yields "01" to "12", so subtracting one gives an index into the months array;
            // anything outside 0..11 falls back to the first month.
            int month = Integer.parseInt(t1.format("%m") ) - 1;
            if (month <0 || month>11) month = 0;
            String monthStr = getResources().getStringArray(R.array.months)[month];

            date1View.setText(day + " " + monthStr);

            if (shifts.size() > 1)
            {
                PurchasedShift sh2 = shifts.get(1);
                date2.setVisibility(View.VISIBLE);
                android.text.format.Time t2 = new android.text.format.Time();
                t2.set(sh2.getDate());
                String day2 = t2.format("%d");
                int month2 = Integer.parseInt(t2.format("%m") ) - 1;
                if (month2 <0 || month2>11) month2 = 0;
                String monthStr2 = getResources().getStringArray(R.array.months)[month2];

                date2View.setText(day2 + " " + monthStr2);
            }
            else
                date2.setVisibility(View.INVISIBLE);
        }

        // The buy button stays hidden when purchase is not allowed (null or 0) or when two or more
        // purchases of this shift already exist.
        if ( shift.getPurchaseAllowed()==null || shift.getPurchaseAllowed()==0 || shifts.size() > 1 )
            rightButton.setVisibility(View.INVISIBLE);
        else
            rightButton.setVisibility(View.VISIBLE);

        Currency currency = u.getCurrency();

        currencyLeftView.setText(currency.getSymbol());
        currencyRightView.setText(currency.getSymbol());

        // symbolPosition 0 puts the symbol before the cost and 1 puts it after; any other value
        // hides both.
        currencyLeftView.setVisibility( (currency.symbolPosition == 0) ? View.VISIBLE : View.GONE );
        currencyRightView.setVisibility( (currency.symbolPosition == 1) ? View.VISIBLE : View.GONE );

    }

    public void onBuyClick(){

        if (shift == null)
            return;

        BuyShiftRequest packet = new BuyShiftRequest(shift.getId());

        // The loader is hidden in both callbacks, so it does not stay up after either a reply or
        // an error.
        showLoader();

        sendRequest(packet, new RequestCallback() {
            @Override
            public void onError() {
                hideLoader();
                // On a request error the user is sent home rather than back to the shift list.
                openHome();
            }

            @Override
            public void onSuccess(ApiResponse data) {
                hideLoader();
                // A result code of 0 counts as a refused purchase: the fragment stays open and
                // shows the response message, passing the shift_impossiblebuy string along with
                // it.
                if ( data.getResultCode() == 0 )
                {
                    showResponseMessage(data, getHostActivity().getString(R.string.shift_impossiblebuy));
                    return;
                }

                goBack();
            }
        });
    }

    @Override
    public void goBack() {
        getHostActivity().showShiftList(TransitionType.Back);
    }

    @Override
    public BaseFragment2 createTabInstance() {
        // Tab instances are copies of this fragment, while createInstance builds a fresh one with
        // no arguments.
        return copy();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new ViewShiftFragment();
    }
}
