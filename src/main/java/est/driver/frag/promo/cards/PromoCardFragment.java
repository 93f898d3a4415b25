/*
 * Holds the referral link and code as fragment arguments and shows two tiles, one for client cards
 * and one for driver cards. A tap passes both values, with the chosen card type, to the host
 * activity's showBusinessCard using a forward transition. Back calls showYoutubeScreen(false, 1,
 * Back).
 */
package est.driver.frag.promo.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.driver.frag.BaseFragment2;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.frag.promo.businesscard.BusinessCardType;

/**
 * Choice of business cards from the promotion tab: cards for clients or for drivers, each
 * opening the card slider with the driver's referral link and code.
 */
public class PromoCardFragment extends BaseFragment2 {

    /**
     * The values go into the arguments Bundle, which the framework keeps when it re-creates the
     * fragment; openCards reads them back from there.
     */
    public static PromoCardFragment newInstance(String referralUrl, String referralCode) {
        Bundle bundle = new Bundle();
        bundle.putString("referral_url", referralUrl);
        bundle.putString("referral_code", referralCode);
        PromoCardFragment fragment = new PromoCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_promo_cards, container, false);
        setupItalicActionBar(view, getString(R.string.promo_business_cards_h14));
        view.findViewById(R.id.flCardsForClients).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCards(BusinessCardType.CLIENT);
            }
        });
        view.findViewById(R.id.flCardsForDrivers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCards(BusinessCardType.DRIVER);
            }
        });
        return view;
    }

    private void openCards(BusinessCardType type) {
        // Both strings come from the arguments set in newInstance, and a null value is passed on
        // as it is.
        getHostActivity().showBusinessCard(getArguments().getString("referral_url"),
                getArguments().getString("referral_code"), type, TransitionType.Next);
    }

    /** Back to the promotion tab of the referral network. */
    @Override
    public void goBack() {
        getHostActivity().showYoutubeScreen(false, 1, TransitionType.Back);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new PromoCardFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        // This screen has no tab form, so null is returned.
        return null;
    }
}
