/*
 * Shows a static placeholder screen for passengers. onCreateView inflates a fixed layout, applies
 * the host's light typeface to its two header texts, and loads a remote stub image into the
 * layout's image view. Through the BaseFragment2 hooks the screen is locked to portrait, goBack
 * closes the side menu instead of navigating away, and createInstance returns a new copy.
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

public class PassengersMockFragment extends BaseFragment2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup fragmentContainer, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_dummy_clients, fragmentContainer, false);
        Typeface tl = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        TextView headerText = (TextView) v.findViewById(R.id.txvMyPassengers);
        headerText.setTypeface(tl);
        TextView headerBelowText = (TextView) v.findViewById(R.id.txvHereYouWillSeeYourPassengers);
        headerBelowText.setTypeface(tl);

        ImageView ivMock = (ImageView) v.findViewById(R.id.imv_f_dummy_clients);
        String imageStub = "stub-without-login-my-passengers";
        // The address is built by filling the stub name into the base_dummy_images_url string
        // resource; the shared image loader on ESTApp.instance fills the view.
        ESTApp.instance.getImageLoader().loadImage(getString(R.string.base_dummy_images_url, imageStub), ivMock);
        return v;
    }

    // фиксируем ориентацию
    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void goBack() {
        ESTApp.instance.sideMenu.close();
        // When the fragment is attached and the menu still reports itself open after the first
        // close, it is closed again through the overload taking 50.
        if (getHostActivity() != null && ESTApp.instance.sideMenu.opened) {
            ESTApp.instance.sideMenu.close(50);
        }
    }




    @Override
    public boolean isBusy() {
        return true;
    }

    // возвратим универсальный экземпляр себя для вызова методов
    @Override
    public BaseFragment2 createInstance() {
        return new PassengersMockFragment();
    }

    // проверим, есть ли вкладки
    @Override
    public BaseFragment2 createTabInstance() {
        // нету
        return null;
    }
}
