/*
 * A layout of six digit views showing an hh:mm:ss countdown for the subject currently selected in
 * the promo state. Construction inflates timer_content, then restoreTimer works out how much of a
 * four-hour window remains and either starts a CountDownTimer that ticks every second or marks the
 * subject expired. applyTypeface then finds the digit views. It runs after restoreTimer, but
 * CountDownTimer delivers its first tick through a handler message, so the digit fields are set
 * before any tick arrives. The view makes itself visible when the countdown starts and invisible
 * when it stops.
 */
package est.driver.frag.promo.landings;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.items.promo.LandingContentItemSubject;
import est.driver.items.promo.LandingContentState;

import org.joda.time.format.ISODateTimeFormat;

public class TimerFrameContent extends RelativeLayout {
    /**
     * The inflated layout, attached to this view, from which the digit views are looked up.
     */
    private View root;
    private long remainingMillis;

    /**
     * The selected position captured by restoreTimer. The timer's onFinish marks this same
     * position expired.
     */
    int selectedPosition;

    private LandingContentState contentState;

    private TextView secondTens, secondOnes;
    private TextView minuteTens, minuteOnes;
    private TextView hourTens, hourOnes;

    private CountDownTimer timer;

    /**
     * Decides whether toggleTimer starts a countdown or stops the current one.
     */
    private boolean running = false;

    public TimerFrameContent(Context context) {
        super(context);
        initView(context);
    }

    public TimerFrameContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        root = inflate(context, R.layout.timer_content ,this);
        restoreTimer();
        applyTypeface();
    }

    // WARNING: Hard copy paste
    private void restoreTimer() {
        contentState = getAct().getPromoItem();
        // Read once at construction, so a later selection change does not affect this view.
        selectedPosition = contentState.getSelectedPosition();
        boolean anySelected = contentState.getSelectedPosition() != -1;
        if (anySelected) {
            LandingContentItemSubject selectedSubj = contentState.getSubject(selectedPosition);

            if (selectedSubj != null) {
                // Duration(started, now) is negative when the end date is still ahead, and
                // Math.max clamps that to 0, which leaves the full four hours. An end date five
                // hours ago gives 18,000 s, that is 18,000,000 ms, more than the budget, so the
                // subject is marked expired instead.
                org.joda.time.DateTime started = ISODateTimeFormat.dateTimeParser().parseDateTime(selectedSubj.getEndDate());
                org.joda.time.DateTime now = new org.joda.time.DateTime();
                org.joda.time.Duration dur = new org.joda.time.Duration(started, now);
                long difference = Math.max(0, dur.getStandardSeconds());
                // Countdown budget of 4 hours, 4*60*60*1000 = 14,400,000 ms. The value of dur.getStandardSeconds()
                // is scaled by 1000 and subtracted, e.g. 600 leaves 13,800,000 ms.
                remainingMillis = 4 * 60 * 60 * 1000;

                // difference is a long, so the product is computed in long arithmetic.
                remainingMillis -= (difference * 1000);
                if (remainingMillis > 0) {
                    toggleTimer();
                } else {
                    contentState.markExpired(selectedPosition);
                }
            }
        }
    }

    private void applyTypeface() {
        TypefaceProvider tp = getAct().getMediaHelper();

        Typeface tf = tp.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);
        secondTens = (TextView)root.findViewById(R.id.txvSecondTens);
        secondTens.setTypeface(tf);

        secondOnes = (TextView)root.findViewById(R.id.txvSecondOnes);
        secondOnes.setTypeface(tf);

        minuteTens = (TextView)root.findViewById(R.id.txvMinuteTens);
        minuteTens.setTypeface(tf);

        minuteOnes = (TextView)root.findViewById(R.id.txvMinuteOnes);
        minuteOnes.setTypeface(tf);

        hourTens = (TextView)root.findViewById(R.id.txvHourTens);
        hourTens.setTypeface(tf);

        hourOnes = (TextView)root.findViewById(R.id.txvHourOnes);
        hourOnes.setTypeface(tf);

        TextView txvColonHourMinute = (TextView)root.findViewById(R.id.txvColonHourMinute);
        txvColonHourMinute.setTypeface(tf);

        TextView txvColonMinuteSecond = (TextView)root.findViewById(R.id.txvColonMinuteSecond);
        txvColonMinuteSecond.setTypeface(tf);
    }

    private ESTActivity getAct() {
        return ESTApp.instance.getCurrentActivity();
    }

    /**
     * Starts a countdown when idle and cancels it when running, so two calls in a row end with no
     * timer.
     */
    private void toggleTimer() {
        if (!running) {
            running = true;
            timer = new CountDownTimer(remainingMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The cast applies before the division, which stays within int range here: at
                    // most 14,400,000 ms gives 14,400 seconds.
                    showTime((int)millisUntilFinished / 1000);
                }
                @Override
                public void onFinish() {
                    // Stops and hides the view first, then marks the position captured at restore
                    // as expired.
                    stopTimer();
                    contentState.markExpired(selectedPosition);
                }
            }.start();
            setVisibility(View.VISIBLE);
        } else {
            stopTimer();
        }
    }

    /**
     * timer is null until toggleTimer first starts one, so this must only be called after a
     * countdown has begun.
     */
    public void stopTimer() {
        timer.cancel();
        running = false;
        setVisibility(View.INVISIBLE);
    }

    public void showTime(int seconds) {
        // For example, 3725 s gives hours 1 with 125 s left, minutes 2 and seconds 5, which
        // displays as 01:02:05.
        int hours = seconds / 3600;
        seconds -= 3600 * hours;
        int minutes = seconds / 60;
        seconds -= minutes * 60;
        // Leaves the value unchanged, because the subtraction above already brought it below 60.
        seconds %= 60;

        int hT, hO, mT, mO, sT, sO;
        hT = hours / 10;
        hO = hours % 10;

        mT = minutes / 10;
        mO = minutes % 10;

        sT = seconds / 10;
        sO = seconds % 10;

        hourTens.setText(String.valueOf(hT));
        hourOnes.setText(String.valueOf(hO));

        minuteTens.setText(String.valueOf(mT));
        minuteOnes.setText(String.valueOf(mO));

        secondTens.setText(String.valueOf(sT));
        secondOnes.setText(String.valueOf(sO));
    }
}
