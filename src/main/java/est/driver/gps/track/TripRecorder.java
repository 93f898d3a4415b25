/*
 * Records a trip's GPS track and computes its fare from the Tariff held in settings. A listener
 * queues fixes while the trip runs, and a repeating UpdateTask drains them through flushPoints:
 * processPoint filters them, addPoint thins them into recentPoints, and recalculate walks the
 * whole track to derive distances, charged time, per-point costs and a smoothed speed. updateAt,
 * currentCost and buildSummary read those fields to give a price or a CalcResult. The trip id and
 * start time are saved in SharedPreferences, and points plus idle and pause intervals are saved in
 * a TrackStore, so restore can rebuild a trip. startTrip or resumeTrip must run before the derived
 * values mean anything.
 */
package est.driver.gps.track;

import android.content.Context;
import android.content.SharedPreferences;

import est.driver.ESTApp;
import est.driver.calc.CalcResult;
import est.driver.calc.LocationEvent;
import est.driver.calc.SummarySegment;
import est.driver.calc.TrackPointRecord;
import est.driver.gps.GpsFix;
import est.driver.gps.track.LocationListener;
import est.driver.gps.LocationSource;
import est.driver.json.DrvTariff;
import est.driver.json.OrderTariff;
import est.driver.user.TariffManager;
import est.driver.user.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The listener thread, the scheduler threads and callers of the public methods all touch the
 * fields; recentPoints, pendingPoints, distanceTracker and timeTracker also serve as the locks for
 * their own collections.
 */
public class TripRecorder  {

    /**
     * Returned by isInZone before any valid fix exists; it is static, so every recorder shares it.
     */
    public static boolean defaultMatch = true;

    /**
     * Final, so every tariff change mutates this one object through reset and the apply methods;
     * every cost method reads it.
     */
    public final Tariff settings = new Tariff();
    // 0 - stopped, 1 - running, 2 - paused
    public int state = 0;

    /**
     * Two threads; after release has shut it down, any further scheduling throws
     * RejectedExecutionException.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    /**
     * Handle of the repeating UpdateTask, cancelled through cancelTick before each new schedule so
     * only the latest task repeats.
     */
    ScheduledFuture<?> tickFuture = null;

    /**
     * get() returns null once the context is collected; reset and recalculate check for that, and
     * stop catches the resulting exception.
     */
    WeakReference<Context> contextRef;
    /**
     * Empty means no active trip; startTrip compares against it to choose between resuming and a
     * fresh start.
     */
    public String tripId = "";
    /**
     * Clock time the pause began, or 0 when not paused; resume turns it into a pause interval.
     */
    private long pauseStartTime = 0L;
    /**
     * Trip start in clock milliseconds; every elapsed-time threshold check is measured from it,
     * and restore replaces it with the saved value.
     */
    long startTime;
    /**
     * Time of the newest kept point; while it is not after startTime, updateAt treats the trip as
     * having no track yet.
     */
    long lastPointTime = 0;
    LocationSource locationSource;
    UserSession user;

    /**
     * Time part of the fare, set by updateCosts and capped by a non-negative settings.commission.
     */
    public double timeCost;
    /**
     * Distance part of the fare: charged kilometres times the distance price, set by updateCosts.
     */
    public double distanceCost;
    /**
     * True between startRecording and stopRecording; while set, distanceTracker receives the time
     * of each processed fix.
     */
    public boolean recording;
    /**
     * Clock time of the last startRecording; the length of the current recording is measured from
     * it.
     */
    public long lastStopTime;
    /**
     * Metres along all kept points, written by recalculate.
     */
    public double totalDistance;
    /**
     * Metres past the threshold that are charged, after slow-speed scaling; updateCosts prices
     * this value, not totalDistance.
     */
    public double distanceMeters;
    /**
     * Charged seconds that updateCosts prices; recalculate and updateAt both write it.
     */
    public double movingTime;
    /**
     * Charged seconds as of the last recalculate; updateAt extends it up to the requested time.
     */
    public double totalTime;
    /**
     * distanceTracker.recentDistance(120000) from the last updateAt; it is priced with the wait
     * cost.
     */
    public double recentDistance;

    // Last five ratios of computed speed to reported speed, newest first
    float currentSpeed;
    float speedPrev1;
    float speedPrev2;
    float speedPrev3;
    float speedPrev4;

    /**
     * Set with the order tariff or through setSpeedCorrection; when settings.precision is 1,
     * updateAt uses it as the base price in place of distance, time and prepay.
     */
    float speedCorrection = 0;
    /**
     * Shown speed, copied from averageSpeed and forced to 0 once 4.9 s or more pass without a new
     * valid fix.
     */
    public float displayedSpeed = 0.0f;


    /**
     * Reported speed of the last valid fix times the smoothed ratio.
     */
    public float averageSpeed = 0;
    /**
     * Time of the last valid fix, copied in by recalculate; 0 until the first one.
     */
    public long lastSavedTime = 0;
    /**
     * Consecutive invalid fixes; a valid fix resets it, and so does any fix arriving while
     * stopped.
     */
    public int rejectedCount = 0;
    public boolean isMoving = false;

    /**
     * Newest fix time processed, valid or not; processPoint drops any fix that is not newer.
     */
    long latestFixTime = 0;
    /**
     * Thinned track, oldest first; recalculate, restore and buildSummary hold its lock for their
     * whole pass.
     */
    final LinkedList<LocationEvent> recentPoints = new LinkedList<>();
    /**
     * Re-entry guard for flushPoints.
     */
    boolean processing = false;
    /**
     * Clock time onTick last ran, which limits onTick to once per 5 s.
     */
    long lastFlushTime = 0;

    /**
     * Last valid fix; used for zone checks, as the starting position of a recording, and to
     * measure distance from it.
     */
    GpsFix lastLocation = null;

    /**
     * Speed and time of the last valid fix, read by recalculate for averageSpeed and
     * lastSavedTime.
     */
    float lastSpeed = 0;
    long lastRawTime = 0;

    /**
     * Fixes handed over by the listener thread and not yet processed; guarded by its own lock.
     */
    final List<LocationEvent> pendingPoints = new LinkedList<>();
    /**
     * Speed of the last valid fix received while paused, and 0 once running; recalculate compares
     * it with minWaitSeconds to report movement during a pause.
     */
    private float listenerSpeed = 0;

    /**
     * Builds the store and both trackers on one TrackStore, which restore later reads back, and
     * subscribes to the source. The listener only queues or notes fixes and leaves all processing
     * to flushPoints.
     */
    public TripRecorder(Context context, LocationSource src, UserSession session) {

        contextRef = new WeakReference<>(context);
        locationSource = src;
        user = session;
        state = 0;
        tripId = "";

        storage = new TrackStore(context);
        distanceTracker = new DistanceTracker(storage);
        timeTracker = new TrackIntervals(storage);

        locationSource.addListener(new LocationListener() {
            @Override
            public void onLocation(GpsFix fix) {

                // Running queues the fix, paused keeps only its speed, and stopped ignores it.
                if (state == 1) {
                    addPending(fix);
                    listenerSpeed = 0;
                } else if (state == 2) {

                    LocationEvent loc = new LocationEvent(fix);
                    if (LocationSource.isValid(loc.fix)) {
                        listenerSpeed = fix.speed;
                    }
                }
            }
        });

    }

    /**
     * Stops the repeating task, interrupts a run in progress through shutdownNow and closes the
     * store; the recorder cannot schedule work again afterwards.
     */
    public void release(Context context) {
        cancelTick();
        scheduler.shutdownNow();
        storage.close();
    }

    /**
     * cancel(true) interrupts a run in progress; the null check covers the time before the first
     * start.
     */
    public void cancelTick() {
        if (tickFuture != null) tickFuture.cancel(true);
    }

    // Called from the update task at most every five seconds; does nothing here.
    public void onTick() {
    }

    /**
     * Returns null when the context has been collected.
     */
    Context getContext() {
        try {
            return contextRef.get();
        } catch (Exception e) {

            return null;
        }
    }

    public GpsFix getLastLocation() {
        return lastLocation;
    }

    /**
     * Starting the trip that is already current only resumes it. Otherwise the old trip is stopped
     * without erasing, everything is reset and a tariff is chosen. If saved data matches the id,
     * it is restored; if not, the id and start time are saved and stored data is erased. Example:
     * startTrip("42", ...) when the saved id is "42" reloads that track, and with a saved id of
     * "7" it starts clean.
     */
    public void startTrip(String orderId, OrderTariff tariff, OrderTariff.OrderSurcharges surcharges, float speedCorrection) {
        if (orderId.equals(tripId)) {
            resume();
            return;
        }

        stop(false);

        tripId = orderId;
        reset();

        state = 1;
        // The ids "1" and "bombilo" use the tariff selected in user.tarifStore; a trip with no
        // order tariff uses the driver's tariff.
        if (orderId.equals("1") || orderId.equals("bombilo")) {
            settings.orderActive = false;
            applyTariff((DrvTariff) null);
        } else if (tariff != null) {
            applyRate(tariff, surcharges, speedCorrection);
        } else {
            settings.orderActive = false;
            applyTariff(user.driverTariff);
        }

        // Taken before restore, which overwrites it with the saved start time when the trip is
        // resumed from storage.
        startTime = now();

        // Drops fixes queued before this start.
        clearPending();

        if (!restore()) {

            SharedPreferences shared = ESTApp.instance.getSharedPreferences("TaxoDB", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = shared.edit();
            editor.putLong("startTime", startTime);
            editor.putString("id", tripId);
            // commit writes synchronously, so the id and start time are stored before the first
            // point is processed.
            editor.commit();

            storage.eraseAllAt(tripId, startTime);
        }

        // Cancels any task left from an earlier start before scheduling a new one.
        cancelTick();
        // The update task runs one second after each run ends; a run that overlaps another waits
        // for it to finish.
        tickFuture = scheduler.scheduleWithFixedDelay(new UpdateTask(), 0, 1000, TimeUnit.MILLISECONDS);

    }

    /**
     * Reattaches to a saved trip. Unlike startTrip it never calls reset, and it changes settings
     * only for the ids "1" and "bombilo". When no matching saved start time exists, tripId is
     * cleared and false is returned.
     */
    public boolean resumeTrip(String orderId) {

        tripId = orderId;

        if (restore()) {

            state = 1;
            if (orderId.equals("1") || orderId.equals("bombilo")) {
                applyTariff((DrvTariff) null);
            }

            clearPending();
            cancelTick();
            tickFuture = scheduler.scheduleWithFixedDelay(new UpdateTask(), 0, 1000, TimeUnit.MILLISECONDS);
            return true;
        }

        tripId = "";
        return false;
    }

    public boolean isActive() {
        return tripId.length() > 0;
    }

    /**
     * Ends an active recording, then marks the trip paused; resume later turns the time since
     * pauseStartTime into an interval. A second call moves pauseStartTime to the later time.
     */
    public void pause() {

        if (recording) {

            stopRecording();
        }

        state = 2;
        pauseStartTime = now();
    }

    /**
     * With erase false, the saved id, start time and stored track remain, so startTrip or
     * resumeTrip can restore them; erase true deletes the file, the store and the saved keys.
     * Derived totals stay as they are until reset runs on the next start.
     */
    public void stop(boolean erase) {

        state = 0;
        settings.orderActive = false;
        pauseStartTime = 0;
        if (erase) {
            // When the context has been collected, getContext() is null and the resulting
            // exception ends up in the catch.
            try {
                getContext().deleteFile("tempgpx");
            } catch (Exception e) {
                com.flurry.android.e.a(getContext(), e);
            }
        }
        tripId = "";
        cancelTick();

        // Queued fixes are dropped, and later ones are ignored because state is now 0.
        discardPending();

        if (erase) {
            storage.clearAll();

            SharedPreferences shared = ESTApp.instance.getSharedPreferences("TaxoDB", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = shared.edit();
            editor.putLong("startTime", 0);
            editor.putString("id", "");
            editor.commit();
        }
    }

    /**
     * Only a real pause, with pauseStartTime non-zero, adds an interval. recalculate must follow
     * because the new interval changes getMovingTimeBetween for every segment it overlaps.
     */
    public void resume() {
        if (pauseStartTime != 0) {
            long end = now();
            timeTracker.add(pauseStartTime, end);
            pauseStartTime = 0;

            recalculate();
        }
        state = 1;
    }

    /**
     * A null tariff or profile mode 4 ignores the argument and uses the tariff selected in
     * tarifStore; when none is selected, settings are reset.
     */
    public void applyTariff(DrvTariff tariff) {
        if (tariff == null || user.profile.getMode() == 4) {
            TariffManager t = user.tarifStore;
            TariffManager.Tariff bomb = t.getSelectedTariff();
            if (bomb == null) {
                settings.reset();
            } else {
                settings.applyBombTariff(bomb, contextRef.get());
            }
            return;
        }

        settings.applyDrvTariff(tariff);
    }

    /**
     * Also stores the speed correction, which updateAt uses as a fixed price when
     * settings.precision is 1.
     */
    public void applyRate(OrderTariff tariff, OrderTariff.OrderSurcharges surcharges, float speedCorrection) {

        settings.applyOrderTariff(tariff, surcharges);
        this.speedCorrection = speedCorrection;
    }

    public void setSpeedCorrection(float correction) {
        this.speedCorrection = correction;
    }

    public float getSpeedCorrection() {
        return this.speedCorrection;
    }

    /**
     * Zeroes the derived values, the track and both interval trackers. startTrip calls it before
     * applying the tariff because it also clears settings and speedCorrection. The five speed
     * ratios are seeded with the saved "speedK"; with no context, or none saved, they start at 0,
     * and recalculate skips smoothing until five ratios have been accepted.
     */
    void reset() {

        settings.reset();

        timeCost = 0;
        distanceCost = 0;
        recording = false;
        lastStopTime = 0;
        totalDistance = 0.0;
        distanceMeters = 0.0;
        movingTime = 0.0;
        totalTime = 0.0;
        recentDistance = 0.0;
        lastPointTime = 0;
        displayedSpeed = 0.0f;
        averageSpeed = 0;
        rejectedCount = 0;

        latestFixTime = 0;
        speedCorrection = 0;

        // Locked because recalculate or buildSummary may be iterating on another thread.
        synchronized (recentPoints) {
            recentPoints.clear();
        }

        float speedK = 0;
        Context c = contextRef.get();
        if (c != null) {
            SharedPreferences prefs = c.getSharedPreferences("estaxiGPSService", 0);
            speedK = prefs.getFloat("speedK", 0);
        }

        currentSpeed = speedK;
        speedPrev1 = speedK;
        speedPrev2 = speedK;
        speedPrev3 = speedK;
        speedPrev4 = speedK;

        distanceTracker.reset();
        timeTracker.clear();
    }

    /**
     * True once the trip has passed the charging threshold: elapsed seconds reach
     * settings.timeRate or totalDistance reaches settings.distanceRate. A zero rate disables its
     * condition, and both zero means charging from the start. Example: timeRate 300, distanceRate
     * 2000, 250 s and 2100 m gives true.
     */
    boolean isIdle() {

        if (settings.timeRate == 0 && settings.distanceRate == 0) {

            return true;
        }

        if (settings.distanceRate == 0) {

            return (settings.timeRate <= getStoppedSeconds());
        }

        if (settings.timeRate == 0) {

            return (settings.distanceRate <= totalDistance);
        }

        return (settings.distanceRate <= totalDistance) || (settings.timeRate <= getStoppedSeconds());
    }

    /**
     * Whole seconds since startTime, floored at 0 when the clock reads earlier than the start.
     */
    long getStoppedSeconds() {
        final long now = now();

        final long idleSec = (now - startTime) / 1000;

        return idleSec < 0 ? 0 : idleSec;
    }

    /**
     * Same threshold test as isIdle for a given distance and moment; recalculate uses it per point
     * and updateAt at timeNow. A moment before startTime gives negative seconds, which never meet
     * a positive timeRate.
     */
    boolean isIdleAt(double distance, long atMillis) {

        final long idleSec = (atMillis - startTime) / 1000;
        if (settings.timeRate == 0 && settings.distanceRate == 0) {

            return true;
        }

        if (settings.distanceRate == 0) {

            return (settings.timeRate <= idleSec);
        }

        if (settings.timeRate == 0) {

            return (settings.distanceRate <= distance);
        }

        return (settings.distanceRate <= distance) || (settings.timeRate <= idleSec);
    }

    /**
     * True when more than 120 s have passed since the last startRecording and either timeRate is 0
     * or the threshold is reached; a lastStopTime of 0 makes the first condition true.
     */
    public boolean isStoppedLong() {
        long stopped = now() - lastStopTime;
        boolean stoppedSettings = stopped > 120000L;
        boolean timeSettings = settings.timeRate == 0 ? true : isIdle();

        return timeSettings && stoppedSettings;
    }

    /**
     * Both parts are 0 until the threshold is passed. After it, distance is charged per kilometre
     * and time per minute of movingTime, and commission acts as a cap on time: negative means no
     * cap and 0 means no time charge. Example: movingTime 600 s, time price 10, commission 50
     * gives 100, capped to 50.
     */
    void updateCosts() {

        if (isIdle()) {

            distanceCost = (distanceMeters / 1000.0) * (double) settings.getDistanceCostTotal();

            double rawTimeCost = (movingTime / 60.0) * (double) settings.getTimeCostTotal();

            if (settings.commission < 0) {
                timeCost = rawTimeCost;
            } else if (settings.commission == 0) {
                timeCost = 0;
            } else {
                timeCost = rawTimeCost <= settings.commission ? rawTimeCost : settings.commission;
            }

        } else {
            timeCost = 0;
            distanceCost = 0;
        }
    }

    /**
     * Divides by 60, prices the result at the time rate and caps it at a non-negative commission.
     * Example: 180 gives 3 times the rate. A commission of 0 yields 0 through the cap.
     */
    public double costForMinutes(double minutes) {

        double cost = (minutes / 60.0) * (double) settings.getTimeCostTotal();

        if (settings.commission < 0) {
            return cost;
        }

        return cost <= settings.commission ? cost : settings.commission;
    }

    /**
     * Extends charged time from the last recalculate to timeNow (0 means now), reprices, and
     * returns the total. With no track and a time threshold, or no thresholds, moving time after
     * start plus timeRate counts. Past the threshold both now and at the last point, moving time
     * since that point is added. If the threshold was crossed in between, the seconds past
     * timeRate minus the idle and pause time since the last point are added when positive.
     * Otherwise movingTime keeps its value.
     */
    public double updateAt(long timeNow) {
        if (timeNow == 0) {

            timeNow = now();
        }

        // This local shadows the field; the later branches read the field as this.totalTime.
        long totalTime = (timeNow - startTime) / 1000;

        if (lastPointTime <= startTime && (settings.timeRate > 0 || (settings.timeRate == 0 && settings.distanceRate == 0))) {

            // Example: 400 s elapsed with timeRate 300 gives 100, then replaced by the moving time
            // from start plus 300 s to now, which leaves out idle and pause intervals.
            movingTime = totalTime - settings.timeRate;

            if (movingTime < 0) {
                movingTime = 0;
            } else {

                final long offset = startTime + (long) (settings.timeRate * 1000.0f);
                movingTime = getMovingTimeBetween(offset, timeNow) / 1000;
            }

        } else if (isIdleAt(this.totalDistance, timeNow)) {
            if (isIdleAt(this.totalDistance, lastPointTime)) {

                movingTime = this.totalTime + ((float) getMovingTimeBetween(lastPointTime, timeNow) / 1000.0f);
            } else {
                float waitTime1 = ((float) (timeNow - this.startTime) / 1000.0f) - settings.timeRate;
                double waitTime2 = ((double) (timeNow - lastPointTime - getMovingTimeBetween(lastPointTime, timeNow))) / 1000.0;
                if (waitTime1 > waitTime2) {
                    movingTime = this.totalTime + (double) waitTime1 - waitTime2;
                } else {
                    movingTime = this.totalTime;
                }
            }
        }

        updateCosts();

        double costWithPrepay;

        // Precision 1 replaces the computed base with speedCorrection and ignores distance, time
        // and prepay.
        if (settings.precision == 1) {
            costWithPrepay = speedCorrection;
        } else {

            costWithPrepay = this.distanceCost + this.timeCost + settings.getPrepayWithExtra();
        }

        // The recentDistance term and the extra-unit cost are added in both modes.
        recentDistance = distanceTracker.recentDistance(120000L);
        costWithPrepay = costWithPrepay + (recentDistance / 60.0) * (double) settings.getWaitCostTotal() + getExtraCost();

        isMoving = false;
        if (lastSavedTime != 0L) {
            int movingSeconds = 0;
            long since = timeNow;
            // Seconds since the last fix, plus 0.1 s, truncated and capped at 5. Below 2 the
            // average is shown; from 2 isMoving is set; at 5, which means 4.9 s or more, the speed
            // shows 0. Example: 3.95 s gives (3950+100)/1000 = 4.
            long span = ((since - lastSavedTime) + 100) / 1000;
            movingSeconds = ((int) span > 5 ? 5 : (int) span);
            if (movingSeconds < 2) {
                displayedSpeed = averageSpeed;

            } else {
                isMoving = true;
                displayedSpeed = averageSpeed;
                if (movingSeconds >= 5) {

                    displayedSpeed = 0;
                }
            }
        } else {
            displayedSpeed = averageSpeed;

        }

        return costWithPrepay;
    }

    /**
     * Before any valid fix, the static default answers; after that, the last valid fix is checked
     * against the user's zone, longitude first.
     */
    public boolean isInZone() {

        if (lastLocation == null) {

            return defaultMatch;
        }

        return user.zone.contains(lastLocation.longitude, lastLocation.latitude);
    }

    /**
     * Extra units of the current order times the wait price; 0 when there is no current order.
     */
    public double getExtraCost() {

        return getTariffCode() * settings.getWaitCostTotal();
    }

    /**
     * The same term updateAt adds, based on the recentDistance of the last updateAt.
     */
    public double getTimeFee() {

        return (recentDistance / 60.0) * (double) settings.getWaitCostTotal();
    }

    /**
     * Seconds since startRecording, or 0 when not recording.
     */
    public long getDurationSeconds() {
        if (!recording) return 0;
        final long now = now();
        final long diff = (now - lastStopTime) / 1000;

        return diff;
    }

    /**
     * At least 120. With a time threshold it is the gap from recording start to trip start plus
     * timeRate, if that is larger. Example: recording began 100 s after start with timeRate 300
     * gives -100+300 = 200. Returns 1 when not recording.
     */
    public long getMinimumSeconds() {
        if (!recording) return 1;

        long min = settings.timeRate > 0 ? (long) ((startTime - lastStopTime) / 1000 + settings.timeRate) : 0;

        return min >= 120L ? min : 120L;
    }

    /**
     * Reads the app-wide clock; startTime, pause, recording and flush times all come from it.
     */
    long now() {
        return ESTApp.getClock().now();
    }

    /**
     * Repeating body scheduled by startTrip and resumeTrip.
     */
    public class UpdateTask implements Runnable {
        @Override
        public void run() {

            flushPoints();
        }
    }

    /**
     * Holds points and intervals for restore; closed by release.
     */
    TrackStore storage;
    /**
     * Idle intervals, fed while recording; they are left out of moving time and marked in
     * summaries.
     */
    private final DistanceTracker distanceTracker;
    /**
     * Pause intervals, added by resume.
     */
    private final TrackIntervals timeTracker;

    /**
     * Starts a recording at the current time and at lastLocation, which is null before the first
     * valid fix.
     */
    public void startRecording() {
        long now = now();
        lastStopTime = now;
        recording = true;
        distanceTracker.start(now, now, lastLocation);
    }


    /**
     * distanceTracker.stop() is called only when the recording lasted under 120 s.
     */
    public void stopRecording() {

        recording = false;

        long now = now();
        long duration = now - lastStopTime;

        if (duration < 120000L) {

            distanceTracker.stop();
        }
    }

    // Runs on the scheduler thread: processes pending fixes, then recalculates the trip.
    synchronized void flushPoints() {


        // A caller waits until a previous run has finished, so points are never processed twice
        // in parallel.
        if (processing) return;
        // flushPoints is synchronized and so reentrant on one thread; this flag stops a nested
        // call from that same thread.
        processing = true;

        // Draining first frees the pending lock quickly, so the listener thread is not held up
        // during processing.
        List<LocationEvent> points = drainPending();
        if (points.size() > 0) {
            for (LocationEvent point : points) {

                processPoint(point);
            }
        }


        // Runs even without new points, so time-based values advance on every run.
        recalculate();

        final long now = ESTApp.getClock().now();
        // onTick runs at most once per 5 s of clock time.
        if (now > lastFlushTime + 5000) {
            onTick();
            lastFlushTime = now;
        }

        processing = false;
    }

    /**
     * Brings the meter to its final state before the trip is taken: the fixes still queued are
     * counted and the trip is recalculated.
     */
    public void finish() {
        flushPoints();
    }

    public long getElapsedSeconds() {
        final long now = now();
        return (now - startTime) / 1000;
    }


    /**
     * A point is kept only if its time and place differ from the last kept point and it lies
     * outside isWithin(prev, 5f); each kept point is also stored. Then, while the newest point
     * lies on the line through the two before it, the middle one is removed from both the list and
     * the store, so straight runs shrink to their ends.
     */
    void addPoint(LocationEvent point) {

        synchronized (recentPoints) {
            int count = recentPoints.size();

            if (count == 0) {
                recentPoints.add(point);
                storage.addPoint(point);

            } else {

                LocationEvent prev = recentPoints.getLast();

                if (point.fix.isSameTime(prev.fix) || point.fix.isSamePlace(prev.fix) || point.fix.isWithin(prev.fix, 5f)) {
                    return;
                }

                recentPoints.add(point);
                storage.addPoint(point);

                count = recentPoints.size();
                // Repeats because removing the middle point forms a new triple with the point
                // before it.
                while (count > 2) {

                    LocationEvent last = recentPoints.getLast();

                    final LocationEvent prev1 = recentPoints.get(count - 2);
                    final LocationEvent prev2 = recentPoints.get(count - 3);

                    // Drop the middle point when it lies on the line between its neighbours
                    if (last.fix.isOnLine(prev2.fix, prev1.fix)) {

                        storage.removePoint(recentPoints.remove(count - 2));
                        count = recentPoints.size();
                        continue;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Ignored while stopped. Otherwise a fix that is not newer than all earlier ones is dropped;
     * the rest advance the recording tracker even when invalid, and only valid ones reach the
     * track.
     */
    void processPoint(final LocationEvent point) {

        if (state == 0) {
            rejectedCount = 0;
            return;
        }

        // An equal time also drops the fix, so a repeated fix counts once.
        if (latestFixTime >= point.fix.time) {
            return;
        }

        latestFixTime = point.fix.time;

        if (recording) {
            distanceTracker.update(latestFixTime);
        }

        if (LocationSource.isValid(point.fix)) {

            lastLocation = point.fix;
            rejectedCount = 0;

            lastSpeed = point.fix.speed;
            lastRawTime = point.fix.time;

            addPoint(point);
        } else {

            rejectedCount++;
        }
    }

    /**
     * Rebuilds every track-derived total from scratch by walking recentPoints oldest first, so it
     * must run after any change to the track or to the idle or pause intervals. Each segment adds
     * distance, is tested against the threshold at its end, and is charged time and distance
     * scaled for slow speed and for the share past the threshold; each point stores the running
     * costs. The walk then updates the speed ratios and averageSpeed, reports movement while
     * paused, and may end recording.
     */
    public void recalculate() {
        synchronized (recentPoints) {

            // Time before the first kept point is the moving time from start to that point, or to
            // the latest fix when the track is empty; whatever exceeds timeRate is charged up
            // front. Example: 400 s with timeRate 300 charges 100.
            long beforeTimeFix = 0;
            double timeCost = 0.0;
            double totalTime = 0;
            boolean timeSettingsRestored = false;

            {
                if (latestFixTime != 0) {
                    beforeTimeFix = getMovingTimeBetween(startTime, latestFixTime);
                }

                if (recentPoints.size() != 0) {
                    LocationEvent firstPoint = recentPoints.get(0);
                    beforeTimeFix = getMovingTimeBetween(startTime, firstPoint.fix.time);
                }

                float beforeSeconds = beforeTimeFix / 1000.0f;

                // With timeRate 0 this holds even at 0 s.
                if (beforeSeconds >= settings.timeRate) {
                    timeSettingsRestored = true;
                    totalTime = beforeSeconds - settings.timeRate;
                    timeCost = costForMinutes(totalTime);

                }
            }

            // With no track, the charged time is only the up-front part and both distances are
            // zero.
            if (recentPoints.size() == 0) {
                totalDistance = 0;
                movingTime = totalTime;
                this.totalTime = totalTime;
                distanceMeters = 0;
                isMoving = true;
                return;
            }

            double dist = 0;
            double chargedDistance = 0;
            LocationEvent lastPoint = null;
            boolean stoppedFor2Minutes = false;
            float timeDelta = 0;

            for (LocationEvent point : recentPoints) {
                if (lastPoint == null) {
                    // The first point carries only the up-front time cost.
                    point.update(timeSettingsRestored, point.fix.time - startTime, 0, timeCost, 0, false, stoppedFor2Minutes);
                    lastPoint = point;
                    continue;
                }

                double timeDiff = point.fix.secondsTo(lastPoint.fix);
                double diff = point.fix.metersTo(lastPoint.fix);
                boolean isLowSpeed = false;

                // Segments with zero time or zero length are cleared and skipped; lastPoint stays
                // the same, so the next segment is measured from the last usable point.
                if (timeDiff != 0 && diff != 0) {

                    // Metres per second to km/h: 100 m in 10 s gives 36.
                    double calculatedSpeed = diff / timeDiff * 3.6;

                    dist += diff;

                    timeDelta = getMovingTimeBetween(lastPoint.fix.time, point.fix.time) / 1000f;

                    // Tested with the running distance including this segment, at the segment's
                    // end time.
                    boolean isIdle = isIdleAt(dist, point.fix.time);

                    if (isIdle) {

                        double idleDistance = diff;
                        double idleTime = timeDelta;

                        // For priced tariffs, time is charged only below minWaitSeconds and in
                        // proportion: at half that speed, half the distance and half the time are
                        // charged. Once the time cost reaches a non-negative commission, no more
                        // time is charged and the full distance counts. Unpriced tariffs charge
                        // full distance and full time.
                        if (settings.priced) {

                            //Idle notifier
                            if (timeCost >= settings.commission && settings.commission >= 0) {
                                // Once set, it stays true for every later point in the walk.
                                stoppedFor2Minutes = true;
                            }

                            if (calculatedSpeed >= settings.minWaitSeconds || (timeCost >= settings.commission && settings.commission >= 0)) {
                                idleTime = 0;
                                isLowSpeed = false;
                            } else {

                                isLowSpeed = true;

                                double slowCoeff = 0;

                                if (settings.minWaitSeconds != 0) {
                                    slowCoeff = calculatedSpeed / (double) settings.minWaitSeconds;
                                }

                                double speedAccuracy = (1.0 - slowCoeff);

                                idleDistance = slowCoeff * diff;
                                idleTime = speedAccuracy * timeDelta;
                            }
                        }

                        // Only the part of the segment after the free threshold is charged
                        if (!isIdleAt(dist - diff, lastPoint.fix.time)) {
                            // Splits a segment that crosses the threshold. If the time threshold
                            // falls inside it, the share after timeRate in seconds since start is
                            // taken; otherwise the share of metres beyond distanceRate. Example:
                            // previous point at 280 s, this one at 320 s, timeRate 300 gives
                            // (320-300)/(320-280) = 0.5. The share is clamped to 0..1.
                            double timeIdleAccuracy;
                            double timeSinceLast = (lastPoint.fix.time - startTime) / 1000.0;

                            double accuracyTime = ((point.fix.time - startTime) / 1000.0f);
                            if (settings.timeRate != 0 && timeSinceLast < settings.timeRate && accuracyTime >= settings.timeRate) {

                                timeIdleAccuracy = (accuracyTime - (double) settings.timeRate) / (accuracyTime - timeSinceLast);
                            } else {
                                timeIdleAccuracy = (dist - settings.distanceRate) / (dist - (dist - diff));
                            }

                            if (timeIdleAccuracy < 0) {
                                timeIdleAccuracy = 0;
                            }
                            if (timeIdleAccuracy > 1) {
                                timeIdleAccuracy = 1;
                            }

                            idleDistance = timeIdleAccuracy * idleDistance;
                            idleTime = timeIdleAccuracy * idleTime;
                        }

                        chargedDistance += idleDistance;

                        totalTime += idleTime;
                        // Recomputed after each segment so the commission check on the next
                        // segment sees the running cost.
                        timeCost = costForMinutes(totalTime);
                        timeSettingsRestored = true;
                    }


                } else {

                    point.clear();
                    continue;
                }

                long totalTimePoint = point.fix.time - startTime;
                float totalDistPrice = settings.getDistanceCostTotal();

                // Running distance cost up to this point, stored on the point together with the
                // running time cost.
                double distanceCost = (double) totalDistPrice * chargedDistance / 1000.0;
                point.update(timeSettingsRestored, totalTimePoint, dist, timeCost, distanceCost, isLowSpeed, stoppedFor2Minutes);
                // The slow flag is also set on the segment's start point.
                lastPoint.slow = isLowSpeed;
                lastPoint = point;

            }

            totalDistance = dist;
            distanceMeters = chargedDistance;

            this.totalTime = totalTime;
            movingTime = totalTime;


            // The newest three points give the current speed. If the last two are at most 1.5 s
            // apart, the distance over both legs and the time from the third-newest point are
            // used. Example: points at 10, 11 and 12 s give a 2 s span.
            int offset = recentPoints.size();

            LocationEvent num1 = offset > 0 ? recentPoints.get(offset - 1) : null;
            LocationEvent num2 = offset > 1 ? recentPoints.get(offset - 2) : null;
            LocationEvent num3 = offset > 2 ? recentPoints.get(offset - 3) : null;

            if (num1 != null) {
                lastPointTime = num1.fix.time;
            } else {
                lastPointTime = startTime;
            }

            float currentSpeedKmh = 0;
            if (num2 == null) {
                currentSpeedKmh = 0;
            } else {

                float smallDiff;

                float recentTimeDelta = (num1.fix.time - num2.fix.time) / 1000f;

                if (recentTimeDelta <= 1.5f && num3 != null) {

                    recentTimeDelta = (num1.fix.time - num3.fix.time) / 1000f;

                    double num3diff = num1.fix.metersTo(num2.fix);
                    double num2diff = num2.fix.metersTo(num3.fix);
                    smallDiff = (float) (num3diff + num2diff);

                } else {
                    smallDiff = (float) num1.fix.metersTo(num2.fix);
                }

                currentSpeedKmh = smallDiff / recentTimeDelta * 3.6f;
            }

            // A ratio is taken only above 40 km/h with a non-zero reported speed, and kept only
            // below 10. Example: 72 computed over 20 reported gives 3.6, shifted in as the newest.
            if (currentSpeedKmh > 40 && num1 != null && num1.fix.speed != 0) {

                float result = currentSpeedKmh / num1.fix.speed;
                if (result < 10) {
                    speedPrev4 = speedPrev3;
                    speedPrev3 = speedPrev2;
                    speedPrev2 = speedPrev1;
                    speedPrev1 = currentSpeed;

                    currentSpeed = result;
                }
            }

            float speedKm;

            // Ties resolve to the earliest index in both minIndex and maxIndex, so when all five
            // are equal, min and max coincide and the newest ratio is used.
            if (speedPrev4 != 0) {

                int minI = minIndex(currentSpeed, speedPrev1, speedPrev2, speedPrev3, speedPrev4);
                int maxI = maxIndex(currentSpeed, speedPrev1, speedPrev2, speedPrev3, speedPrev4);

                if (minI == maxI) {
                    speedKm = currentSpeed;
                } else {

                    // Average of the five ratios without the lowest and the highest
                    float sum = 0;
                    if (minI != 0 && maxI != 0) sum += currentSpeed;
                    if (minI != 1 && maxI != 1) sum += speedPrev1;
                    if (minI != 2 && maxI != 2) sum += speedPrev2;
                    if (minI != 3 && maxI != 3) sum += speedPrev3;
                    if (minI != 4 && maxI != 4) sum += speedPrev4;

                    speedKm = sum / 3f;
                }

                // The result scales the last reported speed and is saved as speedK, which reset
                // uses to seed the next trip.
                if (speedKm > 10) speedKm = 1;

                averageSpeed = lastSpeed * speedKm;

                Context c = contextRef.get();
                if (c != null) {
                    SharedPreferences prefs = c.getSharedPreferences("estaxiGPSService", 0);
                    prefs.edit().putFloat("speedK", speedKm).commit();
                }

            } else {
                averageSpeed = lastSpeed;
            }

            lastSavedTime = lastRawTime;

            // While paused, a listener speed at or above minWaitSeconds notifies the order
            // controller on every recalculate for as long as that speed stays.
            if (state == 2) {
                if (ESTApp.instance != null) {
                    if (ESTApp.instance.getOrderController() != null) {
                        if (listenerSpeed >= settings.minWaitSeconds) {
                            ESTApp.instance.getOrderController().onMovementWhilePaused();
                        }
                    }
                }
            }

        }


        // Runs outside the track lock: recording ends once the shown speed reaches minWaitSeconds
        // or distanceTracker.distanceFrom(lastLocation) reaches 200.
        if (recording) {

            if (displayedSpeed >= settings.minWaitSeconds) {

                stopRecording();
            } else {

                double dist = distanceTracker.distanceFrom(lastLocation);
                if (dist >= 200) {

                    stopRecording();
                }
            }
        }
    }

    /**
     * Index of the smallest of five values; on ties the lowest index wins.
     */
    int minIndex(float f1, float f2, float f3, float f4, float f5) {
        if (f1 <= f2
                && f1 <= f3
                && f1 <= f4
                && f1 <= f5) {
            return 0;
        }

        if (f2 <= f3
                && f2 <= f4
                && f2 <= f5) {
            return 1;
        }

        if (f3 <= f4
                && f3 <= f5) {
            return 2;
        }

        if (f4 <= f5) {
            return 3;
        }

        return 4;
    }

    /**
     * Index of the largest of five values, with the same tie rule as minIndex.
     */
    int maxIndex(float f1, float f2, float f3, float f4, float f5) {
        if (f1 >= f2
                && f1 >= f3
                && f1 >= f4
                && f1 >= f5) {
            return 0;
        }

        if (f2 >= f3
                && f2 >= f4
                && f2 >= f5) {
            return 1;
        }

        if (f3 >= f4
                && f3 >= f5) {
            return 2;
        }

        if (f4 >= f5) {
            return 3;
        }

        return 4;
    }

    /**
     * Brings the idle tracker up to now when recording, then prices the trip at now; it does not
     * call recalculate.
     */
    public double currentCost() {
        final long now = now();

        if (recording) {
            distanceTracker.update(now);
        }

        return updateAt(now);
    }

    /**
     * Succeeds only when a non-zero start time is saved under the current tripId. It then reloads
     * the start time, the track and both interval lists, and recalculate fills the per-point
     * values again.
     */
    public boolean restore() {

        SharedPreferences shared = ESTApp.instance.getSharedPreferences("TaxoDB", Context.MODE_PRIVATE);

        long st = shared.getLong("startTime", 0);
        String id = shared.getString("id", "");

        if (st == 0 || !tripId.equals(id)) {
            return false;
        }

        startTime = st;

        // Read before the track lock is taken; only the list swap holds it.
        List<GpsFix> points = storage.getAllPoints();
        synchronized (recentPoints) {
            recentPoints.clear();
            for (GpsFix f : points) {
                recentPoints.add(new LocationEvent(f));
            }
            if (recentPoints.size() > 0) {

                lastPointTime = recentPoints.get(recentPoints.size() - 1).fix.time;
            } else {
                lastPointTime = 0;
            }
        }

        distanceTracker.replaceAll(storage.getAllIdles());

        timeTracker.replaceAll(storage.getAllPauses());

        recalculate();

        return true;
    }

    /**
     * Milliseconds: the span from start to end minus the idle intervals and the pause
     * intervals.
     */
    long getMovingTimeBetween(long start, long end) {
        // Example: 0 to 60 s with an idle interval at 10 to 20 s and a pause at 30 to 40 s gives
        // 10000 + 10000 + 20000 = 40000.
        return timeOutsideIdles(start, end);
    }

    /**
     * Same splitting as timeOutsideIdles, against pause intervals only. There is no 100 ms
     * floor here, so the plain difference is returned when nothing overlaps.
     */
    long timeOutsidePauses(long start, long end) {
        // Returns at the first interval overlapping by 100 ms or more and recurses on the parts
        // before and after it, which check the other intervals; parts within 100 ms of the
        // interval edges are dropped.
        synchronized (timeTracker) {

            for (TimeInterval interval : timeTracker.intervals) {

                if (interval.overlapMillis(start, end) < 100) {

                } else {

                    long expStart = interval.timeBegin;
                    long expEnd = interval.timeEnd;

                    long value = 0;
                    if (expStart > start + 100) {
                        value += timeOutsidePauses(start, expStart);
                    }
                    if (expEnd < end - 100) {
                        value += timeOutsidePauses(expEnd, end);
                    }

                    return value;
                }
            }
            return end - start;
        }
    }

    /**
     * Spans under 100 ms count as 0.
     */
    long timeOutsideIdles(long start, long end) {

        // Pieces that no idle interval touches are then measured against the pauses, so the result
        // leaves out both kinds.
        if (end < start + 100) {
            return 0;
        }

        synchronized (distanceTracker) {

            for (TimeInterval interval : distanceTracker.intervals) {
                if (interval.overlapMillis(start, end) < 100) {

                } else {
                    long expStart = interval.timeBegin;
                    long expEnd = interval.timeEnd;

                    long value = 0;
                    if (expStart > start + 100) {
                        value += timeOutsideIdles(start, expStart);
                    }
                    if (expEnd < end - 100) {
                        value += timeOutsideIdles(expEnd, end);
                    }

                    return value;
                }
            }
        }

        return timeOutsidePauses(start, end);
    }

    /**
     * Same effect as discardPending; startTrip and resumeTrip call this one before scheduling.
     */
    public void clearPending() {

        synchronized (pendingPoints) {
            pendingPoints.clear();
        }
    }

    public void discardPending() {

        synchronized (pendingPoints) {
            pendingPoints.clear();
        }
    }

    /**
     * Called on the listener thread; each fix is wrapped in a new event.
     */
    void addPending(GpsFix loc) {

        synchronized (pendingPoints) {
            pendingPoints.add(new LocationEvent(loc));
        }
    }

    /**
     * Copies and empties the queue in one locked step, so a fix arriving meanwhile goes into the
     * next drain.
     */
    public List<LocationEvent> drainPending() {
        synchronized (pendingPoints) {
            List<LocationEvent> points = new LinkedList<>();
            points.addAll(pendingPoints);
            pendingPoints.clear();
            return points;
        }
    }

    /**
     * Builds the result at the current time: it prices through updateAt, copies rates and sums,
     * then turns the track into segments. A point whose moving, stopped and slow flags match the
     * previous one does not open a new segment; a change opens one flagged 1 for moving, 128 for
     * stopped, 32 when slow begins and 64 when it ends. A totals segment follows, then idle (2, 4)
     * and pause (8, 16) markers are inserted by time.
     */
    public CalcResult buildSummary() {
        float calculatedPrice = 0;
        // Kilometres to one decimal, truncated: 12345 m gives 123, then 12.3.
        calculatedPrice = (int) totalDistance / 100;
        calculatedPrice /= 10.0f;
        long nowTime = now();
        long duration = nowTime - startTime;
        long durationSec = duration / 1000;
        int idleMinutes = (int) distanceTracker.totalSeconds() / 60;
        int extraMinutes = (int) timeTracker.totalSeconds() / 60;
        // Also refreshes timeCost, distanceCost and recentDistance, which the lines below read.
        double priceSNT = updateAt(nowTime);

        CalcResult result = new CalcResult(durationSec, calculatedPrice, idleMinutes, extraMinutes, (float) priceSNT, getTariffCode());

        result.timeFee = (float) getTimeFee();
        result.prepay = settings.getPrepay();
        result.waitCost = settings.getWaitCostTotal();
        result.distanceRatePerKm = (double) settings.distanceRate / 1000.0;
        result.timeRatePerMin = (double) settings.timeRate / 60.0;
        result.distanceCost = settings.getDistanceCostTotal();
        result.timeCost = settings.getTimeCostTotal();
        result.extraCost = (float) getExtraCost();
        result.distanceSum = distanceCost;
        result.timeSum = timeCost;

        ArrayList<SummarySegment> segments = new ArrayList<>();
        SummarySegment first = new SummarySegment();
        segments.add(first);

        synchronized (recentPoints) {

            SummarySegment segment = null;
            boolean wasFull = false;
            boolean wasStopped = false, wasSlow = false;
            LocationEvent last = null;

            Iterator<LocationEvent> iterator = recentPoints.iterator();
            while (iterator.hasNext()) {

                LocationEvent point = iterator.next();

                if (last == null) {
                    segment = new SummarySegment(point);

                    if (point.slow) {
                        segment.addFlag(32);
                    }

                    if (point.stopped) {
                        segment.addFlag(128);
                    }

                    if (point.moving) {
                        segment.addFlag(1);
                    }

                    wasSlow = point.slow;
                    wasStopped = point.stopped;
                    wasFull = point.moving;
                    segments.add(segment);
                    last = point;
                    segment = null;
                    continue;
                }

                if (wasFull != point.moving || wasStopped != point.stopped || wasSlow != point.slow) {

                    segment = null;

                    segment = new SummarySegment(point);

                    if (wasFull != point.moving) {
                        segment.addFlag(1);
                    }

                    if (wasStopped != point.stopped) {
                        segment.addFlag(128);
                    }

                    if (wasSlow != point.slow) {
                        if (point.slow) {
                            segment.addFlag(32);
                        } else {
                            segment.addFlag(64);
                        }

                    }

                    wasFull = point.moving;
                    wasStopped = point.stopped;
                    wasSlow = point.slow;

                    segments.add(segment);
                    segment = null;
                } else {

                    if (segment == null) {
                        segment = new SummarySegment(point);
                    } else {

                        segment.merge(point);
                    }
                }

                last = point;
            }

            if (segment != null) {
                segments.add(segment);
            }

            // Totals segment; with precision 1 its time and distance sums are 0.
            segment = new SummarySegment(duration, settings.precision != 1 ? timeCost : 0, settings.precision != 1 ? distanceCost : 0);
            segments.add(segment);
            segment = null;

            synchronized (distanceTracker) {


                // Marker times are offsets from startTime in clock milliseconds.
                for (TimeInterval interval : distanceTracker.intervals) {
                    insertMarker(segments, interval.timeBegin - startTime, 2);
                    insertMarker(segments, interval.timeEnd - startTime, 4);
                }
            }

            synchronized (timeTracker) {
                for (TimeInterval interval : timeTracker.intervals) {
                    insertMarker(segments, interval.timeBegin - startTime, 8);
                    insertMarker(segments, interval.timeEnd - startTime, 16);
                }
            }

            result.segments = segments;

            result.points = new ArrayList<>(recentPoints.size());
            for (LocationEvent item : recentPoints) {
                TrackPointRecord p = new TrackPointRecord(item);
                result.points.add(p);
            }

        }
        result.finish();
        result.endTime = nowTime;
        return result;
    }

    /**
     * Inserts the marker before the first segment whose startTime is later, which keeps the list
     * ordered; a time not earlier than every segment start inserts nothing. The marker's cost
     * fields are -1.
     */
    private void insertMarker(ArrayList<SummarySegment> segments, long timeSeconds, int type) {
        int index = 0;
        for (SummarySegment segment : segments) {
            if (timeSeconds < segment.startTime) {
                SummarySegment mark = new SummarySegment(timeSeconds, -1.0, -1.0);
                mark.addFlag(type);
                segments.add(index, mark);
                break;
            }

            index++;
        }
    }

    /**
     * Extra units of the current order, or 0 when there is none.
     */
    private int getTariffCode() {

        return user.orders.current == null ? 0 : user.orders.current.getExtraUnits();
    }

    /**
     * Milliseconds since the last valid fix; before any fix it is the raw clock value.
     */
    public long getSinceLastFix() {
        final long now = now();

        return now - (lastLocation != null ? lastLocation.time : 0);
    }
}
