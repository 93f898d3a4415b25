/*
 * Countdown screen that shows the days, hours, minutes and seconds left until a fixed deadline,
 * then turns its button into a link to this app's store page. bindViews loads a stub image and
 * applies fonts. Only while the static introShown flag is false does it reveal the root and call
 * startCountdown. The CountDownTimer writes into the four text fields once a second. When the
 * timer ends, or when the deadline has already passed, showFinishedState zeroes the fields and
 * swaps the button's action from goBack to openStore. onDestroyView cancels the timer so no tick
 * writes into discarded views.
 */
package app.driver.frag;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

@Deprecated
public class ReferralEmptyFragment extends BaseFragment2 {


    TextView daysText;
    TextView hoursText;
    TextView minutesText;
    TextView secondsText;

    FrameLayout buttonFrame;
    TextView buttonText;

    /**
     * Wall-clock time at which the countdown was started; the remaining time is measured from it.
     */
    long startMillis;
    /**
     * Kept so onDestroyView can cancel it; null while no countdown is running.
     */
    CountDownTimer timer;

    /**
     * Parsed in startCountdown with the pattern dd.MM.yyyy, HH:mm:ss, so this text must keep
     * exactly that shape.
     */
    String deadline = "01.10.2017, 00:01:00";

    /**
     * Static, so every instance shares it; nothing here sets it, and while it is false each new
     * view starts the countdown.
     */
    public static boolean introShown = false;


    /**
     * Inserted into the base_dummy_images_url string resource to build the address of the
     * placeholder image.
     */
    private String stubName = "stub-referal-empty";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.f_referral_empty, container, false);

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops pending ticks and clears the field, so a later view creation starts from a clean
        // state.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new ReferralEmptyFragment();
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void goBack() {

        // Acts only when a host activity exists and the side menu is open; otherwise back does
        // nothing on this screen.
        if (getHostActivity() != null && ESTApp.instance.sideMenu.opened)
            ESTApp.instance.sideMenu.close(50);
    }

    private void bindViews(View rootView) {
        TextView mockText1 = (TextView) rootView.findViewById(R.id.mockText1);
        TextView mockLeftDaysText1 = (TextView) rootView.findViewById(R.id.mockLeftDaysText1);
        daysText = (TextView) rootView.findViewById(R.id.mockLeftDaysText2);
        TextView mockLeftDaysText3 = (TextView) rootView.findViewById(R.id.mockLeftDaysText3);

        hoursText = (TextView) rootView.findViewById(R.id.mockLeftHoursText1);
        TextView mockLeftHoursText2 = (TextView) rootView.findViewById(R.id.mockLeftHoursText2);

        minutesText = (TextView) rootView.findViewById(R.id.mockLeftMinutesText1);
        TextView mockLeftMinutesText2 = (TextView) rootView.findViewById(R.id.mockLeftMinutesText2);

        secondsText = (TextView) rootView.findViewById(R.id.mockLeftSecondsText1);
        TextView mockLeftSecondsText2 = (TextView) rootView.findViewById(R.id.mockLeftSecondsText2);

        ImageView mockImage = (ImageView) rootView.findViewById(R.id.ivMock);
        ESTApp.instance.getImageLoader().loadImage(getString(R.string.base_dummy_images_url, stubName), mockImage);

        FrameLayout mockRoot = (FrameLayout) rootView.findViewById(R.id.mockRoot);

        buttonFrame = (FrameLayout) rootView.findViewById(R.id.mockButton);
        buttonText = (TextView) rootView.findViewById(R.id.mockButtonText);

        Typeface word1Font = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        Typeface word2Font = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        mockText1.setTypeface(word2Font);
        mockLeftDaysText1.setTypeface(word1Font);
        daysText.setTypeface(word2Font);
        mockLeftDaysText3.setTypeface(word2Font);

        hoursText.setTypeface(word2Font);
        mockLeftHoursText2.setTypeface(word1Font);

        minutesText.setTypeface(word2Font);
        mockLeftMinutesText2.setTypeface(word1Font);

        secondsText.setTypeface(word2Font);
        mockLeftSecondsText2.setTypeface(word1Font);

        buttonText.setTypeface(word1Font);

        // Initial action before the deadline; showFinishedState replaces this listener with one
        // that opens the store.
        buttonFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // When the flag is true, the root keeps its layout visibility and no timer is built, so
        // timer stays null.
        if (!introShown) {
            mockRoot.setVisibility(View.VISIBLE);
            startCountdown();
        }
    }

    private void startCountdown() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss");
        // A fixed zone makes the deadline the same instant on every device, whatever the device's
        // local zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+03"));
        // Strict parsing rejects out-of-range fields, such as a 13th month, instead of rolling
        // them over.
        sdf.setLenient(false);

        long endMillis = 0;

        try {
            endMillis = sdf.parse(deadline).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        startMillis = System.currentTimeMillis();

        long millisInFuture = endMillis - startMillis;

        // Ticks once a second; the length of the countdown is fixed when the timer is built.
        timer = new CountDownTimer(millisInFuture, 1000) {
            String dur;

            public void onTick(long millis) {

                // Splits the remaining time into units: 93784000 ms gives 93784 s, which shows 1
                // day, 2 hours, 3 minutes and 4 seconds.
                Long serverUptimeSeconds = (millis) / 1000L;

                dur = String.format("%d", serverUptimeSeconds / 86400);
                // Caps each display at two digits, so 100 days or more shows as 99.
                if (dur.length() > 2)
                    dur = "99";
                daysText.setText(dur);

                dur = String.format("%d", (serverUptimeSeconds % 86400) / 3600);
                if (dur.length() > 2)
                    dur = "99";
                hoursText.setText(dur);

                dur = String.format("%d", ((serverUptimeSeconds % 86400) % 3600) / 60);
                if (dur.length() > 2)
                    dur = "99";
                minutesText.setText(dur);

                dur = String.format("%d", ((serverUptimeSeconds % 86400) % 3600) % 60);
                if (dur.length() > 2)
                    dur = "99";
                secondsText.setText(dur);
            }

            public void onFinish() {
                showFinishedState();
            }
        };
        // A deadline already in the past skips the timer and goes straight to the finished state.
        if (millisInFuture > 0)
            timer.start();
        else
            showFinishedState();
    }

    /**
     * Zeroes all four counters, relabels the button and makes it open the store instead of going
     * back.
     */
    private void showFinishedState() {
        buttonText.setText("ОБНОВИТЬ ПРИЛОЖЕНИЕ");
        daysText.setText("0");
        hoursText.setText("0");
        minutesText.setText("0");
        secondsText.setText("0");

        buttonFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openStore();
            }
        });
    }

    /**
     * Tries the market: scheme first, which needs an installed store app; if no activity handles
     * it, the store's web page with the same id query is opened instead.
     */
    public void openStore() {
        try {
            startActivity(buildStoreIntent("market://details"));
        } catch (ActivityNotFoundException anfe) {
            startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
        }
    }

    private Intent buildStoreIntent(String baseURI) {
        // Builds baseURI?id=<package name>, so the store page shown is the one for this app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", baseURI, getHostActivity().getPackageName())));
        int sdkVersion = Build.VERSION.SDK_INT;
        // Keeps the store screen out of the back stack and opens it as a separate task and
        // document.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return true;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
