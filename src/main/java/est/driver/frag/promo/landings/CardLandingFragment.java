/*
 * Builds the list from the host activity's LandingContentState, with one title per landing in
 * index order, shown through a plain ArrayAdapter. A tap hands the row position to
 * showCountryScreen as the landing id, so the list order has to match the landing indices. When
 * there is no state, the list is empty.
 */
package est.driver.frag.promo.landings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import app.driver.frag.BaseFragment2;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.promo.LandingContentState;

/**
 * The list of promo landings; a row opens that landing's content (its position is the landing
 * id).
 */
public class CardLandingFragment extends BaseFragment2 {

    public static CardLandingFragment newInstance() {
        return new CardLandingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_card_landing, container, false);
        setupItalicActionBar(view, getString(R.string.promo_landings_h14));
        LandingContentState state = getHostActivity().getPromoItem();
        ArrayList<String> titles = new ArrayList<>();
        // The null check sits in the loop condition, so a null state gives zero iterations instead
        // of an exception.
        for (int i = 0; state != null && i < state.getLandingCount(); i++) {
            titles.add(state.getLanding(i).getTitle());
        }
        ListView listView = (ListView) view.findViewById(R.id.lsvLandings);
        // ArrayAdapter puts each string into txvLandingContentItemTitle of landing_content_item,
        // the same row layout LandingContentAdapter uses.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.landing_content_item, R.id.txvLandingContentItemTitle, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View row, int position, long id) {
                // Passes the position, not the id; for an ArrayAdapter the two are equal.
                getHostActivity().showCountryScreen(position, TransitionType.Next);
            }
        });
        return view;
    }

    /** Back to the promotion tab of the referral network. */
    @Override
    public void goBack() {
        // Goes back to the same place as PromoCardFragment.goBack.
        getHostActivity().showYoutubeScreen(false, 1, TransitionType.Back);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new CardLandingFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
