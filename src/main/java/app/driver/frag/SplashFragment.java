/*
 * One Handler posts the next Runnable on resume and removes it on pause, so leaving the screen
 * before the delay cancels the move to the main screen, and a later return posts it again. The
 * "wentFromSplash" flag sets the delay to 0 instead of 1500 ms.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import est.driver.ESTActivity;
import est.driver.R;
import est.driver.common.TransitionType;

/**
 * The start screen (showSplash / "start screen"): shows the program name for a moment, then the
 * main screen routes on. Coming back from the next screen ("wentFromSplash") moves on at once.
 */
public class SplashFragment extends BaseFragment2 {

    /**
     * Milliseconds the splash stays on screen before moving on.
     */
    static final long SPLASH_DELAY = 1500;

    boolean wentFromSplash;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable next = new Runnable() {
        @Override
        public void run() {
            ESTActivity activity = getHostActivity();
            // When the delayed run fires, it checks again that the fragment still has an activity
            // and is resumed before navigating.
            if (activity != null && isResumed())
                activity.showMainScreen(TransitionType.Standard);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            wentFromSplash = args.getBoolean("wentFromSplash");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_main, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(next, wentFromSplash ? 0 : SPLASH_DELAY);
    }

    @Override
    public void onPause() {
        // Removes the pending move, so a paused splash never navigates later on.
        handler.removeCallbacks(next);
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Back on the splash exits through handleExit instead of returning to an earlier screen;
        // returning true marks the press as handled.
        getHostActivity().handleExit();
        return true;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new SplashFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
