/*
 * Countdown view for the slider screen. It shows hh:mm:ss for the subject currently selected in
 * the promo state and reports back when the countdown runs out. startIfNotExpired runs from the
 * constructor and again from the slider fragment: it reads the selected position, works out what
 * is left of a four-hour window measured from the subject's end date, and either starts a
 * one-second CountDownTimer or marks the subject expired. When the countdown ends, the view stops,
 * marks the subject expired and calls the registered OnTimerFinishedListener. Unlike
 * TimerFrameContent, it never changes its own visibility and leaves that to the host.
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

public class TimerFrameContentItem extends RelativeLayout {
    private View root;

    /**
     * Promo state fetched in startIfNotExpired and reused in onFinish to mark expiry.
     */
    private LandingContentState contentState;

    private TextView secondTens, secondOnes;
    private TextView minuteTens, minuteOnes;
    private TextView hourTens, hourOnes;

    private CountDownTimer timer;

    /**
     * Exposed through isRunning, so callers can avoid calling startTimer on a running countdown,
     * which would stop it.
     */
    private boolean running = false;

    /**
     * Selected position captured by the last startIfNotExpired call, and the one that onFinish
     * marks expired.
     */
    private int position;
    /**
     * Must be set before a countdown finishes, because onFinish calls it without a null check.
     */
    private OnTimerFinishedListener listener;

    public TimerFrameContentItem(Context context) {
        super(context);
        initView(context);
    }
    public TimerFrameContentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setOnTimerFinishedListener(OnTimerFinishedListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    private void initView(Context context) {
        root = inflate(context, R.layout.timer_content_item ,this);
        // applyTypeface must run first, so the digit fields exist before any tick arrives.
        applyTypeface();
        startIfNotExpired();
    }

    // WARNING: Hard copy paste
    public void startIfNotExpired() {
        // With no current activity or no promo state, nothing starts and the view keeps its
        // inflated default digits.
        if (getAct() != null) {
            contentState = getAct().getPromoItem();
            if (contentState != null) {
                position = contentState.getSelectedPosition();

                boolean anySelected = contentState.getSelectedPosition() != -1;
                if (anySelected) {
                    LandingContentItemSubject selectedSubj = contentState.getSubject(position);
                    if (selectedSubj != null) {
                        // Same calculation as TimerFrameContent: a future end date gives a
                        // negative duration, which is clamped to 0 and leaves the full window.
                        org.joda.time.DateTime started = ISODateTimeFormat.dateTimeParser().parseDateTime(selectedSubj.getEndDate());
                        org.joda.time.DateTime now = new org.joda.time.DateTime();
                        org.joda.time.Duration dur = new org.joda.time.Duration(started, now);
                        // 14,400,000 ms minus dur.getStandardSeconds() * 1000, where 1000L keeps the product in
                        // long arithmetic. E.g. dur.getStandardSeconds() = 3600 leaves 10,800,000 ms, three hours.
                        long remainingMillis = 4 * 60 * 60 * 1000 - (Math.max(0, dur.getStandardSeconds()) * 1000L);
                        if (remainingMillis > 0) {
                            // If a countdown is already running, startTimer stops it instead,
                            // which is why the slider checks isRunning first.
                            startTimer(remainingMillis);
                        } else {
                            contentState.markExpired(position);
                        }
                    }
                }
            }
        }
    }

    private ESTActivity getAct() {
        return ESTApp.instance.getCurrentActivity();
    }

    private void applyTypeface() {
        ESTActivity act = getAct();

        // Without a current activity, the typeface is null, and TextView then falls back to its
        // default typeface.
        Typeface tf = act != null ? act.getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight) : null;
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

        TextView txvHour = (TextView)root.findViewById(R.id.txvHour);
        txvHour.setTypeface(tf);

        TextView txvMinute = (TextView)root.findViewById(R.id.txvMinute);
        txvMinute.setTypeface(tf);

        TextView txvSecond = (TextView)root.findViewById(R.id.txvSecond);
        txvSecond.setTypeface(tf);
    }

    /**
     * Starts a countdown of the given length when idle, and cancels the running one otherwise. The
     * length passed in is ignored in the cancel case.
     */
    public void startTimer(long remainingMillis) {
        if (!running) {
            running = true;
            timer = new CountDownTimer(remainingMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The cast applies before the division. The value stays within int range for
                    // the four-hour window, at most 14,400,000 ms.
                    showTime((int)millisUntilFinished / 1000);
                }
                @Override
                public void onFinish() {
                    // Order matters: the timer is stopped and the subject marked expired before
                    // the listener runs, so the slider's updateTimerOrShare sees the updated
                    // state.
                    stopTimer();
                    contentState.markExpired(position);
                    listener.onTimerFinished();
                }
            }.start();
        } else {
            stopTimer();
        }
    }

    /**
     * timer is null until startTimer first runs, so this must not be called earlier. Unlike
     * TimerFrameContent, it leaves the view's visibility alone.
     */
    public void stopTimer() {
        timer.cancel();
        running = false;
    }

    /**
     * For example, 14,399 s gives 3 hours with 239 s left, then 3 minutes... more precisely 14,399
     * − 10,800 = 3,599 s, which is 59 minutes and 59 seconds, so the display reads 03:59:59.
     */
    public void showTime(int seconds) {
        int hours = seconds / 3600;
        seconds -= 3600 * hours;
        int minutes = seconds / 60;
        seconds -= minutes * 60;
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

    /**
     * Implemented by LandingContentItemSliderFragment, which re-decides between timer and share
     * button when a countdown ends.
     */
    public interface OnTimerFinishedListener {
        void onTimerFinished();
    }
}
