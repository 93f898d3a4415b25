/*
 * Placeholder for the cash account screen. It inflates a fixed layout, gives its two texts the
 * light typeface and loads a stub image whose URL comes from a string resource.
 */
package est.driver.frag.stub;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import app.driver.frag.BaseFragment2;

public class DummyCashAccountFragment extends BaseFragment2 {

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new DummyCashAccountFragment();
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_dummy_cash_account, container, false);
        // Despite its name, this variable holds the PFSquareSansProLight family.
        Typeface typefaceCondensed = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);

        TextView txvControlYourIncome = (TextView) rootView.findViewById(R.id.txvControlYourIncome);
        TextView txvHereYouWillSeeCashAccounts = (TextView) rootView.findViewById(R.id.txvHereYouWillSeeCashAccounts);

        txvControlYourIncome.setTypeface(typefaceCondensed);
        txvHereYouWillSeeCashAccounts.setTypeface(typefaceCondensed);

        ImageView stubImage = (ImageView) rootView.findViewById(R.id.imv_f_dummy_cash_account);
        // The image URL is the base_dummy_images_url resource with the fixed key as its format
        // argument.
        ESTApp.instance.getImageLoader().loadImage(getString(R.string.base_dummy_images_url, "stub-without-login-account"), stubImage);

        return rootView;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    /**
     * Back closes the side menu. If the fragment still has a host activity and the menu still
     * reports itself as opened, it calls close again with 50.
     */
    @Override
    public void goBack() {
        ESTApp.instance.sideMenu.close();
        if (getHostActivity() != null && ESTApp.instance.sideMenu.opened) {
            ESTApp.instance.sideMenu.close(50);
        }
    }
}
