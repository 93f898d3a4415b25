/*
 * Placeholder screen for the current order. It shows a stub image and a countdown to the deadline
 * text in deadline, and once that moment has passed it offers to open the app's store page.
 * onCreateView runs setupViews, which styles the views and, unless mockLayoutHidden is set, shows
 * the layout and starts the countdown. The CountDownTimer writes days, hours, minutes and seconds
 * every second and calls showExpired when it finishes, which switches the button from going back
 * to opening the store. onDestroyView cancels the timer so it stops writing to views that no
 * longer exist.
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
import java.util.Date;
import java.util.TimeZone;

public class CurrentOrderFragment extends BaseFragment2 {

    /**
     * Static, so it is shared by every instance. When true, the root layout keeps its inflated
     * visibility and no countdown starts.
     */
    public static boolean mockLayoutHidden = false;
    private String stubImageKey = "stub-current-order";
    FrameLayout actionButton;
    TextView actionButtonText;
    TextView daysText, hoursText, minutesText, secondsText;
    /**
     * Must match the pattern "dd.MM.yyyy, HH:mm:ss" used in startCountdown, otherwise parsing
     * fails and the screen shows as expired.
     */
    String deadline = "01.12.2017, 00:01:00";
    long nowMillis;
    CountDownTimer timer;

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new CurrentOrderFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_orders_current, container, false);

        setupViews(rootView);

        return rootView;
    }

    /**
     * Cancels before the views go away so no tick writes to detached TextViews. Setting the field
     * to null makes a repeated call a no-op.
     */
    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public void goBack() {
        hideKeyboard();
        getHostActivity().showHomeScreen(TransitionType.Back);
    }

    private void setupViews(View view) {

        TextView headline, txt, txt2, txt3, txt4, txt5;
        ImageView stubImage;
        FrameLayout layout;
        Typeface typefaceLight, typefaceThin;

        headline = (TextView) view.findViewById(R.id.mockText1);
        txt = (TextView) view.findViewById(R.id.mockLeftDaysText1);
        daysText = (TextView) view.findViewById(R.id.mockLeftDaysText2);
        txt3 = (TextView) view.findViewById(R.id.mockLeftDaysText3);
        hoursText = (TextView) view.findViewById(R.id.mockLeftHoursText1);
        txt2 = (TextView) view.findViewById(R.id.mockLeftHoursText2);
        minutesText = (TextView) view.findViewById(R.id.mockLeftMinutesText1);
        txt4 = (TextView) view.findViewById(R.id.mockLeftMinutesText2);
        secondsText = (TextView) view.findViewById(R.id.mockLeftSecondsText1);
        txt5 = (TextView) view.findViewById(R.id.mockLeftSecondsText2);

        stubImage = (ImageView) view.findViewById(R.id.ivMock);
        // The image URL is the string resource with stubImageKey filled in as its format argument.
        ESTApp.instance.getImageLoader().loadImage(getString(R.string.base_dummy_images_url, stubImageKey), stubImage);

        layout = (FrameLayout) view.findViewById(R.id.mockRoot);
        actionButton = (FrameLayout) view.findViewById(R.id.mockButton);
        actionButtonText = (TextView) view.findViewById(R.id.mockButtonText);

        typefaceLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        typefaceThin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        headline.setTypeface(typefaceThin);
        txt.setTypeface(typefaceLight);
        daysText.setTypeface(typefaceThin);
        txt3.setTypeface(typefaceThin);
        hoursText.setTypeface(typefaceThin);
        txt2.setTypeface(typefaceLight);
        minutesText.setTypeface(typefaceThin);
        txt4.setTypeface(typefaceLight);
        secondsText.setTypeface(typefaceThin);
        txt5.setTypeface(typefaceLight);
        actionButtonText.setTypeface(typefaceLight);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        if (!mockLayoutHidden) {
            layout.setVisibility(View.VISIBLE);
            startCountdown();
        }
    }

    /**
     * If parsing fails, deadlineMillis stays 0, millisDiff becomes negative and the screen
     * switches straight to the expired state.
     */
    private void startCountdown() {
        long deadlineMillis = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss");
        // The deadline is read as GMT+03 wall-clock time, whatever the device's time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+03"));
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over into the next year.
        sdf.setLenient(false);
        try {
            Date date = sdf.parse(deadline);
            deadlineMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        nowMillis = System.currentTimeMillis();

        long millisDiff = deadlineMillis - nowMillis;
        // Built even when it will not be started. Ticks come every 1000 ms.
        timer = new CountDownTimer(millisDiff, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds are split into days, hours, minutes and seconds. Example: 90061500
                // ms → 90061 s → 1 day (86400), remainder 3661 → 1 hour, 61 → 1 minute, 1 second.
                Long timeLeft = millisUntilFinished / 1000;
                String daysLeft = String.format("%d", timeLeft / 86400);
                // Caps days at "99" once the count needs three digits (100 days or more). The same
                // cap on hours, minutes and seconds never triggers, because those values stay
                // below 24 or 60.
                daysLeft = daysLeft.length() > 2 ? "99" : daysLeft;
                daysText.setText(daysLeft);
                String hoursLeft = String.format("%d", timeLeft % 86400 / 3600); //часы в пределах текущих суток
                hoursLeft = hoursLeft.length() > 2 ? "99" : hoursLeft;
                hoursText.setText(hoursLeft);
                String minutesLeft = String.format("%d", timeLeft % 86400 % 3600 / 60); //минуты в пределах текущего часа
                minutesLeft = minutesLeft.length() > 2 ? "99" : minutesLeft;
                minutesText.setText(minutesLeft);
                String secondsLeft = String.format("%d", timeLeft % 86400 % 3600 % 60); //секунды в пределах текущей минуты
                secondsLeft = secondsLeft.length() > 2 ? "99" : secondsLeft;
                secondsText.setText(secondsLeft);
            }

            @Override
            public void onFinish() {
                showExpired();
            }
        };

        // A deadline at or before the current time skips the timer and shows the expired state
        // without any tick.
        if (millisDiff > 0) {
            timer.start();
        } else {
            showExpired();
        }
    }

    /**
     * Zeroes the counters and replaces the click listener, so from then on the button opens the
     * store instead of going back.
     */
    private void showExpired() {
        actionButtonText.setText("ОБНОВИТЬ ПРИЛОЖЕНИЕ");
        daysText.setText("0");
        hoursText.setText("0");
        minutesText.setText("0");
        secondsText.setText("0");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStore();
            }
        });
    }

    /**
     * Tries the market: scheme first. If no activity handles it, ActivityNotFoundException falls
     * back to the Play web page.
     */
    public void openStore() {
        try {
            startActivity(buildStoreIntent("market://details"));
        } catch (ActivityNotFoundException anfe) {
            startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
        }
    }

    private Intent buildStoreIntent(String prefix) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", prefix, getHostActivity().getPackageName())));

        // NO_HISTORY keeps the store screen out of this app's back stack. NEW_DOCUMENT is added
        // only on Lollipop and later; older versions get CLEAR_TASK instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        else
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return intent;
    }
}
