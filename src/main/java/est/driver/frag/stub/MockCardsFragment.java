/*
 * Placeholder for the bank cards screen. It shows a stub image, a button to a web page about
 * paying by terminal, and a button that leads to the accounts screen. onCreateView reads accounts,
 * currencies, cards and previousScreen from the arguments before setupViews runs, so goBack and
 * the terminal button can pass that same origin and those lists on to the screens they open.
 * mockLayoutHidden is static and shared by all instances; when it is set, the root layout keeps
 * its inflated visibility.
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

import est.auth.Responses.CreditCard;
import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import app.driver.frag.BaseFragment2;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;

import java.util.ArrayList;

public class MockCardsFragment extends BaseFragment2 {

    /**
     * Origin code read from the arguments. It defaults to 0 when there are no arguments or no key,
     * which sends back to the first driver cards tab.
     */
    private int previousScreen;
    public static boolean mockLayoutHidden = false;
    /**
     * Starts as an empty list, but is replaced whenever arguments exist. getParcelableArrayList
     * returns null for a missing key, so after readArguments this field, currencies and
     * creditCards can be null.
     */
    private ArrayList<DrvAccount> accounts = new ArrayList<>();
    private ArrayList<DrvCurrency> currencies = new ArrayList<>();
    private ArrayList<CreditCard> creditCards = new ArrayList<>();
    private String stubImageKey = "stub-creditcards";
    FrameLayout mockButton, payTerminalButton;
    TextView mockButtonText, payTerminalText;

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new MockCardsFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_mock_cards, container, false);

        readArguments();
        setupViews(rootView);
        return rootView;
    }

    /**
     * Must run before setupViews and before any click, because goBack and both button handlers
     * read the fields it fills.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            accounts = args.getParcelableArrayList("accounts");
            currencies = args.getParcelableArrayList("currencies");
            creditCards = args.getParcelableArrayList("creditCards");
            previousScreen = args.getInt("previousScreen", 0);
        }
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public void goBack() {
        hideKeyboard();
        // previousScreen selects where back leads: 0 goes to the first tab, 1 to the bank cards, 2 to
        // accounts with the lists from the arguments. Any other value does nothing.
        switch (previousScreen) {
            case 0:
                getHostActivity().showDriverCardsScreen(0, TransitionType.Previous);
                break;
            case 1:
                getHostActivity().showCreditCardsScreen(TransitionType.Previous, true);
                break;
            case 2:
                getHostActivity().showAccounts(accounts, currencies, creditCards, TransitionType.Previous);
                break;
        }
    }

    private void setupViews(View view) {

        TextView headline;
        ImageView stubImage;
        FrameLayout layout;
        Typeface typefaceLight, typefaceThin;

        headline = (TextView) view.findViewById(R.id.mockText1);

        stubImage = (ImageView) view.findViewById(R.id.ivMock);
        ESTApp.instance.getImageLoader().loadImage(getString(R.string.base_dummy_images_url, stubImageKey), stubImage);

        layout = (FrameLayout) view.findViewById(R.id.mockRoot);
        mockButton = (FrameLayout) view.findViewById(R.id.mockButton);
        mockButtonText = (TextView) view.findViewById(R.id.mockButtonText);
        payTerminalText = (TextView) view.findViewById(R.id.tvPayTerminal);
        payTerminalButton = (FrameLayout) view.findViewById(R.id.flPayTerminal);

        typefaceLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        typefaceThin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        headline.setTypeface(typefaceThin);
        payTerminalText.setTypeface(typefaceThin);
        mockButtonText.setTypeface(typefaceLight);

        payTerminalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //перейти к оплате по терминалу кредитной картой
                String paymentUrl = "https://news.example/post/665/?nh";
                // Hands previousScreen and the three argument lists to the web screen along with
                // the URL, and opens it with a forward transition.
                getHostActivity().showWebRulesList(paymentUrl, previousScreen, accounts, currencies, creditCards, TransitionType.Next);
            }
        });

        mockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without an app instance, session or driver there are no accounts to show, so the
                // button behaves like back.
                if (ESTApp.instance == null || ESTApp.instance.session == null || ESTApp.instance.session.organization.driver == null) {
                    goBack();
                    return;
                }

                // These locals shadow the fields and come from the current session's driver. The
                // cards passed on below are still the ones from the arguments.
                ArrayList<DrvAccount> accounts = ESTApp.instance.session.organization.driver.getAccounts();
                ArrayList<DrvCurrency> currencies = ESTApp.instance.session.organization.driver.getCurrencies();

                // A null or empty account list leaves the button with no effect. With at least one
                // account it opens the accounts screen using the session lists.
                if (accounts == null || accounts.size() <= 0) {
                    return;
                } else {
                    if (accounts.size() > 0) {
                        getHostActivity().showAccounts(accounts, currencies, creditCards, TransitionType.Previous);
                    } else {
                        goBack();
                    }
                }
            }
        });

        if (!mockLayoutHidden) {
            layout.setVisibility(View.VISIBLE);
        }
    }
}
