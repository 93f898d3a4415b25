/*
 * Screen that starts password recovery by SMS for a person who arrives either from a lookup result
 * or from a stored profile. onCreateView reads both objects from the arguments and then binds the
 * button. A click sends the phone number through the app-wide auth object's runDualAction. Its
 * three callback outcomes either move on to the SMS-sent screen, show a message that the attempt
 * limit was reached, or report the failure and go back. goBack returns to the screen that matches
 * whichever argument was supplied.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.DualErrorActionCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

public class RecoverySmsFragment extends BaseFragment2 {

    /**
     * Lookup result; when it is set it takes priority over userProfile, both when sending the SMS
     * and in goBack.
     */
    private PersonFind personFind = null;
    private UserProfile userProfile = null;


    FrameLayout buttonFrame;
    TextView buttonText;

    /**
     * Fills both fields from the "userProfile" and "personFind" parcelables; missing keys or
     * absent arguments leave them null, and a later click then shows an error toast.
     */
    private void readArguments() {
        Bundle b = getArguments();
        if (b != null) {

            userProfile = b.getParcelable("userProfile");
            personFind = b.getParcelable("personFind");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.f_recovery_by_sms, container, false);

        // The click handler picks its branch from these fields when pressed, so they are filled on
        // every view creation before the view is shown.
        readArguments();

        bindViews(rootView);

        return rootView;
    }

    private void bindViews(View rootView)
    {

        TextView mockTextInfo = (TextView) rootView.findViewById(R.id.mockTextInfo);

        buttonFrame = (FrameLayout) rootView.findViewById(R.id.mockButton);

        buttonText = (TextView) rootView.findViewById(R.id.mockButtonText);

        Typeface word1Font = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        Typeface word2Font = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        mockTextInfo.setTypeface(word2Font);
        buttonText.setTypeface(word2Font);

        //recovery by sms
        buttonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Branch order matters: a lookup result wins even when a profile is passed as
                // well.
                if(personFind!=null)
                {

                    // Success opens the SMS-sent screen with only the lookup result; onError is
                    // treated as the attempt limit, and onSecondaryError as a send failure that
                    // also leaves this screen.
                    ESTApp.instance.auth.runDualAction(personFind.getPhone(), new DualErrorActionCallback() {
                        @Override
                        public void onSuccess() {
                            getHostActivity().showRecoverySmsSend(null, personFind, TransitionType.Next);
                        }

                        @Override
                        public void onError(APIError error) {
                            hideKeyboard();
                            showInfo("Превышено количество попыток восстановления пароля");

                        }

                        @Override
                        public void onSecondaryError(APIError error) {
                            showErrorMessage("Не удалось отправить SMS", error);
                            // Returns to the password screen, because personFind is set in this
                            // branch.
                            goBack();
                        }
                    });


                }
                else if(userProfile!=null)
                {
                    // Strips all whitespace from the stored phone before sending, e.g. "12 34 56"
                    // becomes "123456".
                    String emailClean = userProfile.getPhone().replaceAll("\\s+","");
                    ESTApp.instance.auth.runDualAction(emailClean, new DualErrorActionCallback() {
                        @Override
                        public void onSuccess() {
                            getHostActivity().showRecoverySmsSend(userProfile, null, TransitionType.Next);
                        }

                        @Override
                        public void onError(APIError error) {
                            hideKeyboard();
                            showInfo("Превышено количество попыток восстановления пароля");


                        }

                        @Override
                        public void onSecondaryError(APIError error) {
                            showErrorMessage("Не удалось отправить SMS", error);
                            // Goes back to the profile screen, because only userProfile is set in
                            // this branch.
                            goBack();
                        }
                    });
                }
                else
                {
                    // Reached when neither argument was supplied; no request is sent.
                    Toast.makeText(getHostActivity(), "error PersonFind == null", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public BaseFragment2 createInstance() {
        return new LoginEmailFragment();
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void goBack() {
        hideKeyboard();
        // The keyboard is hidden first; with neither argument set, no navigation follows.
        if(personFind!=null)
            getHostActivity().showLoginPass(personFind, false, TransitionType.Previous);
        else if(userProfile!=null)
             getHostActivity().showProfile(userProfile, TransitionType.Back);
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public boolean isBusy() {
        return true;
    }
}
