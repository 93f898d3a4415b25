/*
 * Builds the documents screen. Before doing anything, each entry checks that the API is connected
 * and that the session has an organization id; it then loads its document for that organization
 * and opens it, or shows the API error. When the view is created under the same conditions,
 * fetchFlag decides whether each pointer is visible; in every other case both pointers are hidden.
 * The pointers receive the activity before any show or hide call and are released in onStop.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.DriverLicense;
import est.auth.Responses.Passport;
import est.auth.callbacks.BooleanCallback;
import est.auth.callbacks.DriverLicenseCallback;
import est.auth.callbacks.PassportCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.gui.controls.CirclePointer;

/**
 * Lists the driver's passport and license for the connected organization. Each entry loads its
 * document before opening it, and pointers mark documents that the flag check (fetchFlag) reports missing.
 */
public class DriverDocumentsFragment extends BaseFragment2 {
    public DriverDocumentsFragment() {
        super();
    }

    public static DriverDocumentsFragment newInstance() {
        return new DriverDocumentsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.f_drivercard_documents, container, false);

        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);
        // Only this light face is used, applied to both labels under the name italic.
        Typeface italic = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);

        passportText= (TextView)result.findViewById(R.id.tvPassport);
        licenseText = (TextView)result.findViewById(R.id.tvLicense);

        passportFrame = (LinearLayout)result.findViewById(R.id.framePassport);
        licenseFrame = (LinearLayout)result.findViewById(R.id.frameLicense);
        passportPointer = (CirclePointer)result.findViewById(R.id.circlePointerPassport);
        licensePointer = (CirclePointer)result.findViewById(R.id.circlePointerLicense);


        passportText.setTypeface(italic);
        licenseText.setTypeface(italic);

        // The pointers receive the activity here, before the flag callbacks below can show or hide
        // them.
        passportPointer.setActivity(getActivity());
        licensePointer.setActivity(getActivity());

        passportFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two preconditions are checked in order, and each failure ends the click with a
                // short toast: the API must be connected, and the session must hold an
                // organization with a non-null id.
                if (ESTApp.instance.api == null || !ESTApp.instance.api.isConnected()) {
                    Toast.makeText(getContext(), "Документы станут доступны при подключении к организации", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ESTApp.instance.session == null || ESTApp.instance.session.organization == null || ESTApp.instance.session.organization.getId() == null) {
                    Toast.makeText(getHostActivity(), "Необходимо подключение к организации", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The organization id scopes the request. The passport screen opens only from the
                // success callback, so a failed load keeps the user on this screen with the error
                // shown.
                Long orgId = ESTApp.instance.session.organization.getId();

                ESTApp.instance.auth.loadPassport(orgId.longValue(), new PassportCallback() {
                    @Override
                    public void onPassportLoaded(Passport result) {
                        getHostActivity().showPassport(result, TransitionType.Next);
                    }

                    @Override
                    public void onError(APIError error) {
                        showApiError(error);
                    }
                });
            }
        });

        licenseFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ESTApp.instance.api == null || !ESTApp.instance.api.isConnected()) {
                    Toast.makeText(getContext(), "Документы станут доступны при подключении к организации", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ESTApp.instance.session == null || ESTApp.instance.session.organization == null || ESTApp.instance.session.organization.getId() == null) {
                    Toast.makeText(getHostActivity(), "Необходимо подключение к организации", Toast.LENGTH_SHORT).show();
                    return;
                }
                Long orgId = ESTApp.instance.session.organization.getId();

                // Same flow as the passport entry: the driver license is loaded for the
                // organization, and the license screen opens on success.
                ESTApp.instance.auth.loadDriverLicense(orgId.longValue(), new DriverLicenseCallback() {
                    @Override
                    public void onLicenseLoaded(DriverLicense result) {
                        getHostActivity().showLicense(result, TransitionType.Next);
                    }

                    @Override
                    public void onError(APIError error) {
                        showApiError(error);
                    }
                });
            }
        });

        // Flags are fetched only under the same conditions the clicks require; otherwise both
        // pointers are hidden at once.
        if (ESTApp.instance.api != null  && ESTApp.instance.api.isConnected()&& ESTApp.instance.session != null && ESTApp.instance.session.organization != null && ESTApp.instance.session.organization.getId() != null)
        {
            Long orgId = ESTApp.instance.session.organization.getId();

            ESTApp.instance.auth.fetchFlag(orgId.longValue(), new BooleanCallback() {
                @Override
                public void onSuccess() {
                    // A plain success hides both pointers, the same outcome as onError.
                    passportPointer.setVisibility(View.INVISIBLE);
                    licensePointer.setVisibility(View.INVISIBLE);
                    passportPointer.hide();
                    licensePointer.hide();
                }

                @Override
                public void onFlagsChanged(boolean newPassportFlag, boolean newLicenseFlag) {
                    // A true flag hides its pointer and a false flag shows it, and each pointer
                    // changes both its view visibility and its own show or hide state. For
                    // example, flags (true, false) hide the passport pointer and show the license
                    // pointer.
                    if (newPassportFlag) {
                        passportPointer.setVisibility(View.INVISIBLE);
                        passportPointer.hide();
                    }
                    else {
                        passportPointer.setVisibility(View.VISIBLE);
                        passportPointer.show();
                    }

                    if (newLicenseFlag) {
                        licensePointer.setVisibility(View.INVISIBLE);
                        licensePointer.hide();
                    }
                    else {
                        licensePointer.setVisibility(View.VISIBLE);
                        licensePointer.show();
                    }
                }

                @Override
                public void onError(APIError error) {
                    // A failed flag request leaves neither pointer showing.
                    passportPointer.setVisibility(View.INVISIBLE);
                    licensePointer.setVisibility(View.INVISIBLE);
                    passportPointer.hide();
                    licensePointer.hide();
                }
            });

        }
        else{
            passportPointer.setVisibility(View.INVISIBLE);
            licensePointer.setVisibility(View.INVISIBLE);
            passportPointer.hide();
            licensePointer.hide();
        }

        return result;
    }

    @Override
    public void onStop() {
        // Releases both pointers when the screen stops; they were given the activity in
        // onCreateView.
        super.onStop();
        licensePointer.release();
        passportPointer.release();
    }

    @Override
    public BaseFragment2 createInstance() { return null; }

    @Override
    public boolean isBusy() {
        return true;
    }

    LinearLayout passportFrame, licenseFrame;
    TextView passportText, licenseText;

    CirclePointer passportPointer, licensePointer;

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    /**
     * Requests portrait orientation from the host activity.
     */
    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
