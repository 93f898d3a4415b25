/*
 * Shows the signed-in user's driver or client referrals, chosen by a boolean argument, sorted
 * newest first. Each resume first shows a copy of the referral list cached in the session, then,
 * when the API client is connected, reloads the profile and, on response code 1, sorts and shows
 * the session's list again. Sorting runs in SortReferralsTask off the main thread; its result
 * comes back through the listener built in onCreateView, which fills the adapter and swaps the
 * progress area for the list. Only the task in sortTask is tracked: a new load or onPause cancels
 * it, so a stale result is not delivered.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.RequestCallback;
import est.driver.items.ReferralAdapter;
import est.driver.json.ApiResponse;
import est.driver.json.Referral;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReferralListFragment extends BaseFragment2{

    ListView listView;

    ReferralAdapter adapter;

    private LinearLayout progressContainer;

    /**
     * Null when no sort is running; cancelSort resets it after each result, cancellation or pause.
     */
    private SortReferralsTask sortTask = null;
    /**
     * Built in onCreateView, which runs before onResume, so loadReferrals always has a listener to
     * pass to the task.
     */
    private OnReferralsLoadedListener listener = null;

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    public static ReferralListFragment newInstance(boolean isDrivers) {

        Bundle args = new Bundle();
        args.putBoolean("driverReferrals", isDrivers);

        ReferralListFragment fragment = new ReferralListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_referral_list, container, false);

        Typeface mainTypeface = getHostActivity().getMediaHelper()
                .getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);

        Typeface lightTypeface = getHostActivity().getMediaHelper()
                .getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);

        listView = (ListView) v.findViewById(R.id.listView);

        // Starts empty; rows appear only once the first sort delivers its list.
        adapter = new ReferralAdapter(getHostActivity(), new ArrayList<Referral>(), lightTypeface, mainTypeface);

        progressContainer = (LinearLayout)v.findViewById(R.id.llProgressBarContainer);

        listener = new OnReferralsLoadedListener() {
            @Override
            public void onReferralsLoaded(ArrayList<Referral> referrals) {
                // The checks skip the view update if any of these has not been set, while the task
                // reference is still cleared below.
                if (adapter != null && listView != null && progressContainer != null) {
                    adapter.setReferrals(referrals);
                    listView.setAdapter(adapter);

                    progressContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                // Drops the finished task; cancelling a task that has already completed has no
                // effect on it.
                cancelSort();
            }
        };

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getReferrals returns a copy, so this sort does not reorder the list held in the session.
        ArrayList<Referral> referrals = getReferrals();
        loadReferrals(referrals);
        if(getApiClient().isConnected()){
            getApiClient().loadProfile(new RequestCallback() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onResult(ApiResponse apiResponse) {
                    // Only code 1 reloads the list, and only while the screen is still resumed;
                    // failures and other codes keep the cached list. The hop to the UI thread is
                    // needed because an AsyncTask must be started from the main thread.
                    if(apiResponse.getCode() == 1){
                        getHostActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isResumed() && ESTApp.instance != null && ESTApp.instance.session != null) {
                                    // Unlike getReferrals, this passes the session's own list, so
                                    // the sort reorders it in place.
                                    ArrayList<Referral> referrals = isDriverReferrals() ? ESTApp.instance.session.driverReferrals : ESTApp.instance.session.clientReferrals;
                                    loadReferrals(referrals);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask skips onPostExecute, so no result reaches the list while the
        // screen is paused.
        cancelSort();
    }

    private void loadReferrals(ArrayList<Referral> referrals) {
        // Cancelling the previous task before starting another keeps an older, slower sort from
        // overwriting the newer list.
        if (sortTask != null && !sortTask.isCancelled())
            cancelSort();

        sortTask = new SortReferralsTask(referrals, listener);
        sortTask.execute();
    }

    private void cancelSort() {
        if (sortTask != null) {
            sortTask.cancel(true);
            sortTask = null;
        }
    }

    /**
     * Without arguments, as with createInstance, this is false, so client referrals are shown.
     */
    private boolean isDriverReferrals() {
        Bundle args = getArguments();
        if (args != null)
            return args.getBoolean("driverReferrals");

        return false;
    }

    private ArrayList<Referral> getReferrals() {
        ArrayList<Referral> referrals = new ArrayList<>();

        // With no app instance or session the list stays empty, and the screen shows an empty list
        // once the sort returns.
        if (ESTApp.instance != null && ESTApp.instance.session != null)
            referrals = isDriverReferrals() ? new ArrayList<>(ESTApp.instance.session.driverReferrals) : new ArrayList<>(ESTApp.instance.session.clientReferrals);

        return referrals;
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new ReferralListFragment();
    }

    @Override
    public void goBack() {
        // Only closes the side menu if it is open; otherwise back does nothing here.
        if (getHostActivity() != null && ESTApp.instance.sideMenu.opened) {
            ESTApp.instance.sideMenu.close(50);
        }
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    public interface OnReferralsLoadedListener {

        void onReferralsLoaded(ArrayList<Referral> referrals);
    }

    /**
     * Static, so it holds no reference to the fragment itself; it reaches the screen only through
     * the listener it is given.
     */
    public static class SortReferralsTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<Referral> referrals;
        OnReferralsLoadedListener listener;

        public SortReferralsTask(ArrayList<Referral> referrals, OnReferralsLoadedListener listener) {
            this.referrals = referrals;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // newest first
            Collections.sort(referrals, new Comparator<Referral>() {
                @Override
                public int compare(Referral lhs, Referral rhs) {
                    // Both dates are parsed on every comparison; text that does not match the
                    // pattern makes parseDateTime throw, which ends the background work without a
                    // delivered result.
                    org.joda.time.DateTime first = parseDate(lhs.getDate());
                    org.joda.time.DateTime second = parseDate(rhs.getDate());
                    // Comparing second to first reverses natural order, so a later time yields a
                    // negative result and moves ahead of an earlier one.
                    return second.compareTo(first);
                }
            });

            return null;
        }

        private org.joda.time.DateTime parseDate(String date) {
            return org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(date);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, and only if the task was not cancelled, so the listener can
            // touch views safely.
            deliverResult(result);
        }

        protected void deliverResult(Void result) {
            listener.onReferralsLoaded(referrals);
        }
    }
}
