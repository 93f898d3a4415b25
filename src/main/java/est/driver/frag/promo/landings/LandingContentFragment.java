/*
 * Shows the content list of one landing chosen by id. newInstance stores the id in the fragment
 * arguments, and onCreateView reads it back to look up the Landing through the host activity's
 * promo item. The landing's title goes into the action bar and its content fills a ListView.
 * Tapping a row asks the host activity to open that landing's item at the tapped position with a
 * forward transition, while the back control and goBack return to the card landing screen.
 */
package est.driver.frag.promo.landings;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import app.driver.frag.BaseFragment2;
import est.driver.items.promo.Landing;
import est.driver.items.promo.LandingContent;

public class LandingContentFragment extends BaseFragment2 {

    /**
     * Use this factory rather than the constructor: the id goes into the arguments Bundle under
     * "selected_landing_id", the same key getSelectedLandingId reads, so the two strings must stay
     * equal.
     */
    public static LandingContentFragment newInstance(final int selectedLandingId) {
        LandingContentFragment landingContent = new LandingContentFragment();
        Bundle args = new Bundle();
        args.putInt("selected_landing_id", selectedLandingId);
        landingContent.setArguments(args);
        return landingContent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_landing_content, container, false);

        // Declared final so the row click listener below can capture it.
        final int landingId = getSelectedLandingId();
        // The result is dereferenced at once with no null check, so the promo item must hold a
        // landing for this id.
        Landing landing = getLanding(landingId);
        setupItalicActionBar(view, landing.getTitle());

        LandingContent content = landing.getContent();

        // The adapter gets the host activity as its context, the landing content and the light
        // font, which it uses for the rows.
        LandingContentAdapter adapter = new LandingContentAdapter(getHostActivity(),
                    content,
                    getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight));
        ListView listView = (ListView)view.findViewById(R.id.lsvLandingContentItemList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long selectedItemId) {
                // The list position is passed straight through as the item index, so tapping the
                // third row passes 2 together with the landing id captured above.
                getHostActivity().showLandingItem(landingId, position, TransitionType.Next);
            }
        });
        return view;
    }

    @Override
    public void setupItalicActionBar(View view, String title) {
        TextView actionBarTitle = (TextView)view.findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(title);
        actionBarTitle.setAllCaps(true);
        actionBarTitle.setTextSize(16);
        actionBarTitle.setTextColor(getResources().getColor(R.color.est_text_light));
        TypefaceProvider typefaceProvider = getHostActivity().getMediaHelper();
        Typeface typeface = typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        actionBarTitle.setTypeface(typeface);
        FrameLayout ivBackButton = (FrameLayout)view.findViewById(R.id.ivBackButton);
        if (ivBackButton != null) {
            ivBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    private Landing getLanding(final int selectedLandingId) {
        return getHostActivity().getPromoItem().getLanding(selectedLandingId);
    }

    private int getSelectedLandingId() {
        // getArguments is used without a null check, so the fragment must have been built by
        // newInstance. A Bundle that lacks the key yields 0.
        return getArguments().getInt("selected_landing_id");
    }

    @Override
    public void goBack() {
        // The analytics session is closed (its events sent) before the transition closes this screen.
        com.flurry.android.e.b(getHostActivity());
        getHostActivity().showCardLanding(TransitionType.Back);
    }

    @Override
    public void applyOrientation() {
        // This screen always requests portrait orientation from the host activity.
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public BaseFragment2 createInstance() {
        // Returns an instance with no arguments, so arguments must be set before its view is
        // created, because getSelectedLandingId reads them.
        return new LandingContentFragment();
    }

    @Override
    public boolean isBusy() {
        // Always reports true, whatever the screen's state.
        return true;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        // Returns null: this screen has no tab variant.
        return null;
    }

}
