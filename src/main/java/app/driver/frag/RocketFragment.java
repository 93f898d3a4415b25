/*
 * Shows a static screen of text and an image, set in the thin typeface. Its next button asks the
 * auth layer to pick a country from the device id and IMEI. Every outcome then opens the e-mail
 * login screen without animation, prefilled with the selected code and country on success and
 * plain on either error.
 */
package app.driver.frag;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.callbacks.CountrySelectionCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

public class RocketFragment extends BaseFragment2 {

    private TextView headText;
    private TextView bodyText;
    private TextView endingText;
    private TextView buttonText;
    private ImageView rocketImage;
    private FrameLayout nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fr_rocket, container, false);

        // The same thin typeface is applied to all four text views once they are found.
        Typeface thin = getThinTypeface();
        headText = (TextView)view.findViewById(R.id.tvHead);
        bodyText = (TextView)view.findViewById(R.id.tvBody);
        endingText = (TextView)view.findViewById(R.id.tvEnding);
        buttonText = (TextView)view.findViewById(R.id.loginButtonText);
        rocketImage = (ImageView)view.findViewById(R.id.ivRocket);

        nextButton = (FrameLayout)view.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Device id and IMEI are read at click time, not when the view is created, so each
                // tap uses the current values.
                String deviceId = ESTApp.instance.auth.getDeviceId();
                String imei = ESTApp.instance.deviceInfo.getImei();

                ESTApp.instance.auth.selectCountry(deviceId, imei, new CountrySelectionCallback() {
                    @Override
                    public void onCountrySelected(String countryCode, Country country) {
                        // The selected code and country are passed on so the login screen starts
                        // with them.
                        getHostActivity().showLoginEmail(null, false, true, countryCode, country, TransitionType.NoAnimation);
                    }

                    @Override
                    public void onError(APIError error) {
                        // Both error callbacks give the same result: the login screen opens
                        // without a country.
                        getHostActivity().showLoginEmail(false, TransitionType.NoAnimation);
                    }

                    @Override
                    public void onLoadError(APIError error) {
                        getHostActivity().showLoginEmail(false, TransitionType.NoAnimation);
                    }
                });
            }
        });

        headText.setTypeface(thin);
        bodyText.setTypeface(thin);
        endingText.setTypeface(thin);
        buttonText.setTypeface(thin);

        return view;
    }

    @Override
    public BaseFragment2 createInstance() {
        // Returns a new fragment of this class.
        return new RocketFragment();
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
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
