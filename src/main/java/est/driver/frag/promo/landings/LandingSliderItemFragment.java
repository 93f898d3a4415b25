/*
 * Renders one subject page inside the slider: its title, description, the host of its URL, a
 * formatted crt value, an image and a row of icons for the networks it was shared to. Only the
 * subject id is kept in the arguments. getSubject resolves it through the promo item of the app's
 * current activity in both onCreateView and onResume, and onResume rebuilds the icon row from the
 * list returned at that point.
 */
package est.driver.frag.promo.landings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.items.promo.LandingContentItemSubject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class LandingSliderItemFragment extends Fragment {

    /**
     * Stores only the subject id under "subject_id", the key getSubject reads.
     */
    public static LandingSliderItemFragment newInstance(int subjectId) {
        final Bundle args = new Bundle();
        args.putInt("subject_id", subjectId);
        final LandingSliderItemFragment slider = new LandingSliderItemFragment();
        slider.setArguments(args);
        return slider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.f_landing_content_item_slider_item, container, false);

        final LandingContentItemSubject subject = getSubject();
        // The typeface comes from the app's current activity through getEstActivity, not from
        // getActivity().
        final Typeface typeface = getEstActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);

        final TextView title = (TextView)view.findViewById(R.id.txvSliderTitle);
        title.setTypeface(typeface);
        title.setText(subject.getTitle());

        final TextView description = (TextView)view.findViewById(R.id.txvSliderDescription);
        description.setTypeface(typeface);
        description.setText(subject.getDescription());

        final TextView estPromo = (TextView)view.findViewById(R.id.txvEstPromo);
        estPromo.setTypeface(typeface);
        // Shows only the host part of the subject URL, without scheme, port or path. For a
        // malformed URL extractHost returns null, and TextView shows null as empty text.
        estPromo.setText(extractHost(subject.getUrl()));

        final TextView crt = (TextView)view.findViewById(R.id.txvSliderCrt);
        // The crt value is passed as the format argument of the landing_crt_percent string
        // resource.
        crt.setText(getString(R.string.landing_crt_percent, subject.getCrt()));
        crt.setTypeface(typeface);

        final ImageView imvSliderImage = (ImageView)view.findViewById(R.id.imvSliderImage);
        // The image is fetched through the application-wide image loader straight into the
        // ImageView.
        ESTApp.instance.getImageLoader().loadImage(subject.getImageUrl(), imvSliderImage);

        // Also called again from onResume, so the icon row is built at least twice when the page
        // first appears.
        bindSharedNetworks(view, subject);

        return view;
    }

    /**
     * Returns the URL's host, or null after printing the stack trace when the string cannot be
     * parsed as a URL.
     */
    private String extractHost(String itemUrl) {
        URL url = null;
        try {
            url = new URL(itemUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        return url.getHost();
    }

    private void bindSharedNetworks(View view, LandingContentItemSubject subject) {
        LinearLayout llShared = (LinearLayout)view.findViewById(R.id.llSharedSocialNetworksContainer);
        List<String> sharedNetworks = subject.getSharedNetworks();
        // There is no null check, so the subject must supply a list. When the list is empty,
        // removeAllViews is skipped and whatever children the layout already has stay in place.
        boolean hasSharedNetworks = sharedNetworks.size() > 0;
        if (hasSharedNetworks) {
            llShared.removeAllViews();
            for (String netName : sharedNetworks) {
                // Names must match exactly and case-sensitively, spelled as they appear here.
                // Unknown names are skipped, and a repeated name adds the same icon again.
                switch (netName) {
                    case "vkontatke": {
                        llShared.addView(createNetworkIcon("vkontatke"));
                        break;
                    }
                    case "twitter": {
                        llShared.addView(createNetworkIcon("twitter"));
                        break;
                    }
                    case "odnoklassniki": {
                        llShared.addView(createNetworkIcon("odnoklassniki"));
                        break;
                    }
                    case "facebook": {
                        llShared.addView(createNetworkIcon("facebook"));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds a bare ImageView for one network. A name outside the four cases would give an icon
     * with no image, but bindSharedNetworks passes only those four.
     */
    private View createNetworkIcon(String netName) {
        ImageView icon = new ImageView(getEstActivity());
        icon.setLayoutParams(createIconParams());
        switch (netName) {
            case "vkontatke": {
                icon.setImageResource(R.drawable.slider_shared_vkontakte_icon);
                break;
            }
            case "twitter": {
                icon.setImageResource(R.drawable.slider_shared_twitter_icon);
                break;
            }
            case "odnoklassniki": {
                icon.setImageResource(R.drawable.slider_shared_odnoklassniki_icon);
                break;
            }
            case "facebook": {
                icon.setImageResource(R.drawable.slider_shared_facebook_icon);
                break;
            }
        }
        return icon;
    }

    private ESTActivity getEstActivity() {
        return ESTApp.instance.getCurrentActivity();
    }

    /**
     * Sets margins of 6dp left, 6dp top and 5dp bottom around each icon.
     */
    private ViewGroup.LayoutParams createIconParams() {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int leftMargin = getEstActivity().dpToPx(6.0F);
        final int topMargin = getEstActivity().dpToPx(6.0F);
        final int rightMargin = getEstActivity().dpToPx(0.0F);
        final int bottomMargin = getEstActivity().dpToPx(5.0F);
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        return params;
    }

    @Override
    public void onResume() {
        super.onResume();
        final LandingContentItemSubject subject = getSubject();
        // getView is null when onResume runs without a created view, and then the rebind is
        // skipped.
        if (getView() != null) {
            bindSharedNetworks(getView(), subject);
        }
    }

    private LandingContentItemSubject getSubject() {
        final Bundle args = getArguments();
        // A missing key yields 0, which is then looked up like any other id.
        final int subjectId = args.getInt("subject_id");
        return getEstActivity().getPromoItem().getSubject(subjectId);
    }

}
