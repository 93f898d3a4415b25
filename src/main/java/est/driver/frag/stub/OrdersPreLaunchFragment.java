/*
 * Shows a pre-launch placeholder for orders that counts down to a fixed launch moment and then
 * turns its button into a link to this app's store page. onCreateView hands the inflated layout to
 * bindViews, which caches the counter texts and the button, applies typefaces and wires the button
 * to goBack. Unless the static released flag is set, bindViews also reveals the overlay and calls
 * startCountdown. startCountdown either runs a CountDownTimer whose ticks rewrite the counters, or
 * goes straight to showExpired, which zeroes them and rebinds the button to openMarket.
 */
package est.driver.frag.stub;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import app.driver.frag.BaseFragment2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class OrdersPreLaunchFragment extends BaseFragment2 {

    /**
     * Static, so one value is shared by every instance; when true, bindViews leaves the overlay
     * alone and starts no countdown.
     */
    public static boolean released = false;

    /**
     * Assigned in bindViews and written by the timer callbacks and showExpired, so bindViews must
     * run before either of them.
     */
    TextView mockButtonText, daysText, hoursText,
            minutesText, secondsText ;

    FrameLayout mockButton;

    /**
     * Parsed by startCountdown with the pattern dd.MM.yyyy, HH:mm:ss in the GMT+03 zone.
     */
    String launchDate = "01.12.2017, 00:01:00";

    private String imageStub = "stub-orders-pre";

    long nowMillis;

    /**
     * Kept so onDestroyView can cancel it; null when no countdown was started or after it was
     * cancelled.
     */
    private CountDownTimer cdt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup fragmentContainer, Bundle savedInstanceState) {
        // заполняем макет
        View v = inflater.inflate(R.layout.f_orders_pre, fragmentContainer, false);

        bindViews(v);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops later onTick and onFinish calls, which would otherwise write into text
        // views of a destroyed view hierarchy.
        if (cdt != null) {
            cdt.cancel();
            cdt = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new OrdersPreLaunchFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    // фиксируем ориентацию
    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void goBack(){
        hideKeyboard();
        getHostActivity().showHomeScreen(TransitionType.Back);
    }

    private void bindViews(View v){
        TextView mockText1 = (TextView) v.findViewById(R.id.mockText1);
        TextView mockLeftDaysText1 = (TextView) v.findViewById(R.id.mockLeftDaysText1);
        daysText = (TextView) v.findViewById(R.id.mockLeftDaysText2);
        TextView mockLeftDaysText3 = (TextView) v.findViewById(R.id.mockLeftDaysText3);
        hoursText = (TextView) v.findViewById(R.id.mockLeftHoursText1);
        TextView mockLeftHoursText2 = (TextView) v.findViewById(R.id.mockLeftHoursText2);
        minutesText = (TextView) v.findViewById(R.id.mockLeftMinutesText1);
        TextView mockLeftMinutesText2 = (TextView) v.findViewById(R.id.mockLeftMinutesText2);
        secondsText = (TextView) v.findViewById(R.id.mockLeftSecondsText1);
        TextView mockLeftSecondsText2 = (TextView) v.findViewById(R.id.mockLeftSecondsText2);

        ImageView ivMock = (ImageView) v.findViewById(R.id.ivMock);
        ESTApp.instance.getImageLoader().loadImage(getString(R.string.base_dummy_images_url, imageStub), ivMock);

        FrameLayout mockRoot = (FrameLayout) v.findViewById(R.id.mockRoot);
        mockButton = (FrameLayout) v.findViewById(R.id.mockButton);
        mockButtonText = (TextView) v.findViewById(R.id.mockButtonText);

        Typeface tl = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        Typeface tt = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);
        mockText1.setTypeface(tt);
        mockLeftDaysText1.setTypeface(tl);
        daysText.setTypeface(tt);
        mockLeftDaysText3.setTypeface(tt);
        hoursText.setTypeface(tt);
        mockLeftHoursText2.setTypeface(tl);
        minutesText.setTypeface(tt);
        mockLeftMinutesText2.setTypeface(tl);
        secondsText.setTypeface(tt);
        mockLeftSecondsText2.setTypeface(tl);
        mockButtonText.setTypeface(tl);

        mockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        if(!released) {
            mockRoot.setVisibility(View.VISIBLE);

            startCountdown();
        }
    }

    private void startCountdown(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss");
        // A fixed zone makes the target instant the same on every device; non-lenient parsing
        // rejects out-of-range fields such as a thirteenth month.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+03"));
        sdf.setLenient(false);
        long millis = 0;
        try {
            millis = sdf.parse(launchDate).getTime();
        } catch (ParseException e) {
            // On a parse failure millis stays 0, so the remaining time below comes out negative
            // and the screen goes straight to showExpired.
            e.printStackTrace();
        }
        nowMillis = System.currentTimeMillis();
        millis = millis - nowMillis;

        cdt = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 93,784,000 ms left gives 93,784 s, shown as 1 day, 2 hours (7,384 /
                // 3,600), 3 minutes (184 / 60) and 4 seconds.
                Long seconds = millisUntilFinished / 1000;

                String days    = String.format("%d", seconds / 86400);
                // The counter holds two digits, so 150 days remaining shows as 99.
                if(days.length() > 2) days = "99";
                daysText.setText(days);

                String hours  = String.format("%d", seconds % 86400 / 3600);
                if(hours.length() > 2) hours = "99";
                hoursText.setText(hours);

                String minutes  = String.format("%d", seconds % 86400 % 3600 / 60);
                if(minutes.length() > 2) minutes = "99";
                minutesText.setText(minutes);

                String secs  = String.format("%d", seconds % 86400 % 3600 % 60);
                if(secs.length() > 2) secs = "99";
                secondsText.setText(secs);
            }

            @Override
            public void onFinish() {
                showExpired();
            }
        };

        // A remaining time of zero or less means the launch moment has passed, so the timer is
        // never started.
        if(millis > 0) cdt.start();
        else showExpired();
    }

    private void showExpired(){
        mockButtonText.setText("ОБНОВИТЬ ПРИЛОЖЕНИЕ");
        daysText.setText("0");
        hoursText.setText("0");
        minutesText.setText("0");
        secondsText.setText("0");

        // Replaces the goBack listener set in bindViews, so after expiry the same button opens the
        // store.
        mockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMarket();
            }
        });
    }


    public void openMarket(){
        try{
            // The market: scheme is tried first; if no installed app handles it, startActivity
            // throws ActivityNotFoundException and the same listing is opened as a web address.
            startActivity(buildStoreIntent("market://details"));
        } catch (ActivityNotFoundException anfe) {
            startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
        }
    }

    private Intent buildStoreIntent(String uri){
        // Appends ?id= and this app's package name to the given base, so both addresses point at
        // this app's own listing.
        Intent storeIntent = new Intent("android.intent.action.VIEW",
                Uri.parse(String.format("%s?id=%s", uri, getHostActivity().getPackageName())));
        // NO_HISTORY drops the store screen from the back stack once it is left, and MULTIPLE_TASK
        // with NEW_DOCUMENT opens it as a separate task; below API 21, CLEAR_WHEN_TASK_RESET is
        // passed in place of NEW_DOCUMENT.
        if(Build.VERSION.SDK_INT >= 21)
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        else
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return storeIntent;
    }
}
