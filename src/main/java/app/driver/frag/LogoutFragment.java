/*
 * Offers logging out of this session or of all of them. onCreateView gives the message and both
 * labels the Thin typeface and binds each button to logout with false or true. logout clears local
 * state and asks auth to refresh the session with that flag. It then shows the main screen on
 * success or the API error on failure, and back returns to settings tab 1.
 */
package app.driver.frag;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.callbacks.ErrorOrSuccessCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

public class LogoutFragment extends BaseFragment2 {

    TextView messageText;

    TextView logoutText;
    TextView logoutAllText;

    FrameLayout logoutButton;
    FrameLayout logoutAllButton;

    @Override
    public BaseFragment2 createInstance() {
        return new LogoutFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_logout, container, false);

        messageText = (TextView) rootView.findViewById(R.id.tvMessage);

        logoutText = (TextView) rootView.findViewById(R.id.tvLogout);
        logoutAllText = (TextView) rootView.findViewById(R.id.tvLogoutAll);

        logoutButton = (FrameLayout) rootView.findViewById(R.id.logoutButton);
        logoutAllButton = (FrameLayout) rootView.findViewById(R.id.logoutButtonAll);

        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.Wingdings2);
        Typeface PFSquareSansProThin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        messageText.setTypeface(PFSquareSansProThin);

        logoutText.setTypeface(PFSquareSansProThin);
        logoutAllText.setTypeface(PFSquareSansProThin);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout(false);
            }
        });

        logoutAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout(true);
            }
        });

        return rootView;
    }

    /**
     * Local state is reset before the request, so it is cleared even when the request fails. all
     * is true only for the log-out-all button. On success the first screen follows (the PIN page of
     * a saved profile, else the start).
     */
    private void logout(boolean all) {
        resetState();

        // The button's flag is passed through unchanged. On error the user stays here with the
        // message shown, though local state is already gone.
        ESTApp.instance.auth.refreshSession(all, new ErrorOrSuccessCallback() {

            @Override
            public void onSuccess() {
                System.out.println("onLogoutSuccess");
                // The main screen opens with a back transition.
                getHostActivity().showMainScreen(TransitionType.Back);
            }

            @Override
            public void onError(APIError err) {
                showApiError(err);
            }
        });
    }

    @Override
    public void goBack() {
        // Index 1 picks which settings tab is shown on return.
        getHostActivity().showSettingsTab(1, TransitionType.Back);
    }
}
