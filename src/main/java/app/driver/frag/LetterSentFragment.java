/*
 * Confirmation screen shown after a letter was sent. It leaves on its own after six seconds or
 * right away on a tap anywhere on the root. The arguments give a previous-screen code, a user
 * profile and a person-find result. navigateNext maps the code to the destination screen, and for
 * codes 4 to 8 it first starts an auth action whose callbacks do nothing. For codes 4, 5 and 8 the
 * tip text is replaced with a note that a confirmation email was sent.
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

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.ActionWithFinishCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

public class LetterSentFragment extends BaseFragment2 {

    FrameLayout rootLayout;
    TextView titleView;
    TextView tipView;

    /**
     * userProfile is used only for code 0, and personFind only for codes 1 and 3.
     */
    private UserProfile userProfile;
    private PersonFind personFind;

    /**
     * The handler is bound to the looper of the thread that runs onCreateView. redirectTask is
     * kept so goBack can cancel that exact callback.
     */
    private Handler handler;
    private Runnable redirectTask;

    /**
     * Stays 0 when there are no arguments, so navigateNext then shows the profile screen with a
     * null userProfile.
     */
    int previousScreen = 0;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View viewContainer = inflater.inflate(R.layout.f_forgot_pass_lettersend, container, false);

        rootLayout = (FrameLayout) viewContainer.findViewById(R.id.loginRoot);

        titleView = (TextView) viewContainer.findViewById(R.id.tvTitle);
        tipView = (TextView) viewContainer.findViewById(R.id.tvTip);

        Typeface textTypefaceBold = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        Typeface textTypefaceLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        Typeface textTypefaceItalic = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);

        // Only the title and tip typefaces are applied to views.
        titleView.setTypeface(textTypefaceBold);
        tipView.setTypeface(textTypefaceLight);

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent, which selects the profile
            // destination.
            previousScreen = args.getInt("previousScreen");
            userProfile = args.getParcelable("userProfile");
        }

        // Leave the screen automatically after a delay
        handler = new Handler();
        redirectTask = new Runnable() {
            @Override
            public void run() {
                navigateNext();
            }
        };
        // 6000 ms, so the screen redirects six seconds after the view is created.
        handler.postDelayed(redirectTask, 6000);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every pending message first keeps the timed redirect from navigating a
                // second time after the tap.
                handler.removeCallbacksAndMessages(null);
                navigateNext();
            }
        });

        // personFind is read here, before the delayed redirect or any tap can reach navigateNext.
        readArguments();

        if (previousScreen == 4
                || previousScreen == 5
                || previousScreen == 8) {
            tipView.setText("Для подтверждения эл.почты отправлено письмо");
        }
        return viewContainer;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            personFind = args.getParcelable("personFind");
        }
    }

    @Override
    public BaseFragment2 createInstance() {
        return new LetterSentFragment();
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void goBack() {
        hideKeyboard();
        if (handler != null) {
            // Cancels the pending redirect and navigates at once, to the same place the timeout
            // would.
            handler.removeCallbacks(redirectTask);
        }
        navigateNext();
    }

    private void navigateNext() {
        // Code 2 and any value not listed match no case, so the call does nothing.
        switch (previousScreen) {
            case 0:
                getHostActivity().showProfile(userProfile, TransitionType.Back);
                break;
            case 1:
                // Codes 1 and 3 both open the login screen with personFind and differ only in the
                // boolean passed.
                getHostActivity().showLoginPass(personFind, false, TransitionType.Back);
                break;
            case 3:
                getHostActivity().showLoginPass(personFind, true, TransitionType.Back);
                break;
            case 4:
                // The auth action's callbacks are empty, and navigation follows right away without
                // waiting for the action or checking its result.
                ESTApp.instance.auth.runAction(new ActionWithFinishCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(APIError error) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                getHostActivity().showMainScreen(TransitionType.Standard);
                break;
            case 5:
                ESTApp.instance.auth.runAction(new ActionWithFinishCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(APIError error) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                // Codes 5 and 6 both open the credit cards screen with a Back transition and
                // differ only in the second argument.
                getHostActivity().showCreditCards(TransitionType.Back, false, true);
                break;
            case 6:
                ESTApp.instance.auth.runAction(new ActionWithFinishCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(APIError error) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                getHostActivity().showCreditCards(TransitionType.Back, true, true);
                break;
            case 7:
                ESTApp.instance.auth.runAction(new ActionWithFinishCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(APIError error) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                // Codes 7 and 8 open the same credit card screen, with Next and Previous
                // transitions respectively.
                getHostActivity().showCreditCardsScreen(TransitionType.Next, true);
                break;
            case 8:
                ESTApp.instance.auth.runAction(new ActionWithFinishCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(APIError error) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                getHostActivity().showCreditCardsScreen(TransitionType.Previous, true);
                break;
        }
    }

    @Override
    public boolean isBusy() {
        // Reports busy for the fragment's whole life.
        return true;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
