/*
 * Shows a recovery tip and then moves on to the code entry screen, passing on the userProfile and
 * personFind read from the arguments. The move happens after a 6000 ms delay posted on a Handler,
 * or at once when the root layout is tapped. Tapping and goBack both remove every pending Handler
 * callback, so the delayed move cannot fire afterwards. goBack returns to the login password
 * screen for a personFind or to the profile for a userProfile.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import est.auth.Inner.model.UserProfile;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.PersonFind;
import est.driver.R;
import est.driver.common.TransitionType;

public class RecoverySmsSendFragment extends BaseFragment2 {

    FrameLayout rootLayout;
    private TextView tipLabel;

    private PersonFind personFind = null;
    private UserProfile userProfile = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, the main thread
     * in onCreateView, so the delayed move runs where views may be changed.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.f_recovery_by_sms_send, container, false);

        tipLabel = (TextView)rootView.findViewById(R.id.tvTip);

        rootLayout = (FrameLayout)rootView.findViewById(R.id.loginRoot);

        // Load the fonts; only the thin face is applied here
        final TypefaceProvider typefaceProvider = getHostActivity().getMediaHelper();
        typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        final Typeface thin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        tipLabel.setTypeface(thin);

        // Get arguments
        final Bundle bundle = getArguments();
        if (bundle!=null){
            userProfile = bundle.getParcelable("userProfile");
            personFind = bundle.getParcelable("personFind");
        }

        handler = new Handler();

        // Listeners
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // disable auto-transition
                handler.removeCallbacksAndMessages(null);
                proceedToNext();
            }
        });

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                proceedToNext();
            }
        };

        // After 6000 ms of display the screen moves on by itself unless a tap or goBack removed
        // this runnable first.
        handler.postDelayed(runnable, 6000);

        return rootView;
    }

    /**
     * Passes both recipients on as read, and either one may be null.
     */
    private void proceedToNext() {
        getHostActivity().showRecoveryByCode(userProfile, personFind, TransitionType.Next);
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new LoginEmailFragment();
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
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void goBack() {
        hideKeyboard();
        // disable auto-transition
        handler.removeCallbacksAndMessages(null);

        // personFind wins when both are set. With neither set, the pending move is still cancelled
        // but no screen is shown.
        if (personFind != null) {
            getHostActivity().showLoginPass(personFind, false, TransitionType.Previous);
        } else if (userProfile != null) {
            getHostActivity().showProfile(userProfile, TransitionType.Back);
        }
    }
}
