/*
 * Shows a placeholder SOS screen. onCreateView inflates the layout, and bindViews loads the stub
 * image, sets the light typeface on the main text and button label, and makes the button call
 * goBack, which hides the keyboard and then defers to BaseFragment2's own back handling. Unlike
 * the orders and shift placeholders it runs no countdown; the static released flag only decides
 * whether bindViews makes the overlay visible.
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

public class SosMockFragment extends BaseFragment2 {

    /**
     * Shared by all instances; when true, the overlay keeps whatever visibility the layout gives
     * it.
     */
    public static boolean released = false;
    TextView mockButtonText;
    FrameLayout mockButton;
    String launchDate = "01.12.2017, 00:01:00";

    private String imageStub = "stub-sos";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup fragmentContainer, Bundle savedInstanceState) {
        // заполняем макет
        View v = inflater.inflate(R.layout.f_sos, fragmentContainer, false);

        bindViews(v);

        return v;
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
    public BaseFragment2 createInstance() {
        // Each call returns a new instance with no views bound yet.
        return new SosMockFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    // фиксируем ориентацию
    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void goBack(){
        hideKeyboard();
        super.goBack();
    }

    private void bindViews(View v){
        TextView mockText1 = (TextView) v.findViewById(R.id.mockText1);
        FrameLayout mockRoot = (FrameLayout) v.findViewById(R.id.mockRoot);
        mockButton = (FrameLayout) v.findViewById(R.id.mockButton);
        mockButtonText = (TextView) v.findViewById(R.id.mockButtonText);
        ImageView ivMock = (ImageView) v.findViewById(R.id.ivMock);
        // The address is the base_dummy_images_url string resource with the stub name filled in,
        // loaded by the shared image loader on ESTApp.instance.
        ESTApp.instance.getImageLoader().loadImage(getString(R.string.base_dummy_images_url, imageStub), ivMock);

        Typeface tl = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        Typeface tt = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);
        mockText1.setTypeface(tl);
        mockButtonText.setTypeface(tl);

        // The button only navigates back; no code here points it at the store.
        mockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        if(!released) {
            mockRoot.setVisibility(View.VISIBLE);
        }
    }
}
