/*
 * Shows a placeholder referral screen whose image, title, description and button label depend on
 * an integer passed through the arguments. newInstance stores that number, and onCreateView reads
 * it into position before choosing the content. onCreateView then sets fonts and texts, makes the
 * button call showYoutubeScreen on the host activity, and loads the image by name through a URL
 * string resource. The remaining overrides fix portrait orientation and reset the app session when
 * going back.
 */
package est.driver.frag.stub;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import app.driver.frag.BaseFragment2;

public class ReferralFragment extends BaseFragment2 {

    /**
     * Default image name. Only the switch in onCreateView changes it, so positions other than 1
     * and 2 keep this image.
     */
    private String imageName = "stub-referrals_lvl_2";

    /**
     * Stays 0 when no arguments were set, which selects the empty default content.
     */
    private int position = 0;

    public static ReferralFragment newInstance(int num) {
        ReferralFragment f = new ReferralFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_dummy_six_level, container, false);
        TextView txvMyPassengers = (TextView) v.findViewById(R.id.txvMyPassengers);
        TextView txvHereYouWillSeeYourPassengers = (TextView) v.findViewById(R.id.txvHereYouWillSeeYourPassengers);
        ImageView imvStubNoClients = (ImageView) v.findViewById(R.id.imv_f_dummy_clients);

        TextView registrationButtonText = (TextView) v.findViewById(R.id.registrationButtonText);
        FrameLayout registrationButton = (FrameLayout) v.findViewById(R.id.registrationButton);

        // Must run before the switch below, since the switch reads position.
        readArguments();

        Typeface pfSquareSansProLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        Typeface pfSquareSansProThin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        txvMyPassengers.setTypeface(pfSquareSansProLight);
        txvHereYouWillSeeYourPassengers.setTypeface(pfSquareSansProLight);
        registrationButtonText.setTypeface(pfSquareSansProThin);

        String title = "";
        String description = "";
        String buttonText = "ПРИГЛАСИТЬ";
        // For example, num 1 selects the level 1 image and texts and num 2 the level 2 ones. Num 0
        // or 3 clears the title, description and button label but keeps the level 2 image.
        switch (position) {
            case 1:
                imageName = "stub-referrals_lvl_1";
                title = "Для начала отправьте приглашения своим близким";
                description = "Начните строить реферальную сеть не выходя из дома. Это поможет вам и вашим первым рефералам разобраться с тем, как работают приглашения. В дальнейшем на этом экране вы увидите данные тех, кого пригласили.";
                break;
            case 2:
                imageName = "stub-referrals_lvl_2";
                title = "Пригласите 5 человек на первый уровень";
                description = "Чтобы получать вознаграждение от поездок тех, кого вы пригласили, надо чтобы в первой линии у вас было не менее 5 человек. Пригласить пятерых не сложно, и сделать это можно за пару дней. Начните с рассылки приглашений своим знакомым и друзьям в мессенджеры и социальные сети.";
                break;
            default:
                title = "";
                description = "";
                buttonText = "";
                break;
        }

        txvMyPassengers.setText(title);
        txvHereYouWillSeeYourPassengers.setText(description);
        registrationButtonText.setText(buttonText);

        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().showYoutubeScreen(false, 0, TransitionType.Next);
            }
        });

        // The image name fills the placeholder of the base_dummy_images_url string, and the
        // resulting address goes to the app's image loader together with the target view.
        ESTApp.instance.getImageLoader().loadImage(
                getString(R.string.base_dummy_images_url, imageName),
                imvStubNoClients);

        return v;
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            position = arguments.getInt("num");
        }
    }

    @Override
    public void goBack() {
        // The session is reset only after the base class has handled going back.
        super.goBack();
        ESTApp.instance.session.reset();
    }

    @Override
    public BaseFragment2 createInstance() {
        // The new instance has no arguments, so its position stays 0 and it shows the empty
        // default content.
        return new ReferralFragment();
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
