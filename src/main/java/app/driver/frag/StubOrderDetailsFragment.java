/*
 * Shows a placeholder order-details screen with a label, an image fetched by URL, and a hidden
 * button whose click would go back home. onCreateView inflates the layout and setupViews fills it.
 * Going back hides the keyboard and returns to the home screen with a back transition, and the
 * side menu is reported as unavailable.
 */
package app.driver.frag;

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

public class StubOrderDetailsFragment extends BaseFragment2 {

    public static boolean enabled = false;

    /**
     * Key substituted into the base_dummy_images_url string resource to build the image URL.
     */
    private String mockImageKey = "stub-order-details";

    FrameLayout buttonLayout;
    TextView buttonText;

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public BaseFragment2 createInstance() {
        // Returns a fresh instance; nothing in this class reads arguments.
        return new StubOrderDetailsFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() { return null; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_accountdetails_orders, container, false);
        setupViews(root);

        return root;
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void goBack() {
        hideKeyboard();
        getHostActivity().showHomeScreen(TransitionType.Back);
    }

    private void setupViews(View root) {
        TextView mockText1 = (TextView)root.findViewById(R.id.mockText1);

        FrameLayout mockRoot = (FrameLayout)root.findViewById(R.id.mockRoot);
        buttonLayout = (FrameLayout)root.findViewById(R.id.mockButton);
        buttonText = (TextView)root.findViewById(R.id.mockButtonText);

        Typeface f = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        Typeface fT = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        mockText1.setTypeface(f);
        buttonText.setTypeface(f);

        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The listener is set, but the button starts INVISIBLE, which keeps its space and leaves
        // it unable to take taps until something makes it visible.
        buttonLayout.setVisibility(View.INVISIBLE);

        ImageView mockImage = (ImageView)root.findViewById(R.id.ivMock);
        // getString formats the resource with mockImageKey as its argument, and the app's image
        // loader fills mockImage from the resulting URL.
        String dummyUrl = getString(R.string.base_dummy_images_url, mockImageKey);
        ESTApp.instance.getImageLoader().loadImage(dummyUrl, mockImage);
    }
}
