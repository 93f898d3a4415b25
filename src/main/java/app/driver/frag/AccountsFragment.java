/*
 * Shows the driver's accounts as swipeable pages, one AccountFragment per account, with tabs
 * titled by currency, a dot indicator, and buttons to top up, link a card or open payment help
 * pages. readArguments fills the accounts, currencies, cards and preselected account from the
 * Bundle. Only after that is AccountPagerAdapter built over those same lists, so pager position i
 * means accounts.get(i). styleTabs must run after setupWithViewPager, because the tab views exist
 * only from then on. handleMessage with code 4 reloads accounts and currencies from the session
 * and hands the new lists to the adapter.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import est.auth.callbacks.StringResultCallback;
import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.CreditCard;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.gui.controls.CirclePointer;

import java.util.ArrayList;

public class AccountsFragment extends BaseFragment2{

    ViewPager pager;
    TextView buttonText;
    FrameLayout addCardButton;
    CirclePointer addCardPointer;
    TextView payTerminalText;
    FrameLayout payTerminalButton;
    TextView payQiwiText;
    FrameLayout payQiwiButton;
    TabLayout tabLayout;
    private AccountPagerAdapter adapter;

    /**
     * These start empty, so the screen still builds when there are no arguments, as with
     * createInstance; readArguments replaces them when arguments exist.
     */
    private ArrayList<DrvAccount> accounts = new ArrayList<>();
    private ArrayList<DrvCurrency> currencies = new ArrayList<>();
    private ArrayList<CreditCard> creditCards = new ArrayList<>();

    private DrvAccount currentAccount = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_account, container, false);


        buttonText = (TextView) root.findViewById(R.id.tvButtonText);
        addCardButton = (FrameLayout) root.findViewById(R.id.flButton);
        addCardPointer = (CirclePointer) root.findViewById(R.id.circlePointerAddCard);
        payTerminalText = (TextView) root.findViewById(R.id.tvPayTerminal);
        payTerminalButton = (FrameLayout) root.findViewById(R.id.flPayTerminal);
        payQiwiText = (TextView) root.findViewById(R.id.tvPayQIWI);
        payQiwiButton = (FrameLayout) root.findViewById(R.id.flPayQIWI);

        addCardPointer.setActivity(getHostActivity());

        Typeface fontLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        Typeface fontCommon = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        Typeface fontUltraLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        buttonText.setTypeface(fontLight);
        payTerminalText.setTypeface(fontUltraLight);
        payQiwiText.setTypeface(fontUltraLight);

        pager = (ViewPager) root.findViewById(R.id.vpPager);

        ImageView menuIcon = (ImageView)root.findViewById(R.id.imvMenuIcon);

        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESTApp.instance.sideMenu.toggle();
            }
        });

        // Must come before the adapter is built, because the adapter keeps references to these
        // list objects rather than reading them later.
        readArguments();
        adapter = new AccountPagerAdapter(accounts, currencies, creditCards, this.getChildFragmentManager());

        pager.setAdapter(adapter);

        tabLayout = (TabLayout)root.findViewById(R.id.tabLayout);

        // setupWithViewPager creates one tab per adapter page, titled by getPageTitle; styleTabs
        // right after it restyles those new tab views.
        tabLayout.setupWithViewPager(pager);
        styleTabs(tabLayout);

        PageIndicatorView pageIndicator = (PageIndicatorView) root.findViewById(R.id.pageIndicatorView);
        pageIndicator.setSelectedColor(getResources().getColor(R.color.color_est_orange));
        pageIndicator.setUnselectedColor(getResources().getColor(R.color.color_drivercard_gray14));
        pageIndicator.setRadius(3);
        pageIndicator.setPadding(15);
        pageIndicator.setAnimationType(AnimationType.COLOR);
        pageIndicator.setViewPager(pager);

        // A single account needs no indicator; INVISIBLE keeps its space, so the layout below does
        // not move.
        if (accounts.size() > 1){
            pageIndicator.setVisibility(View.VISIBLE);
        }else {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
        // With at least one card the button tops up the account, and otherwise it links a card;
        // the tutorial pointer is shown only in the no-card case and only while the add-card hint
        // is active.
        if (creditCards.size() > 0){
            buttonText.setText("ПОПОЛНИТЬ СЧЕТ");
        }else{
            buttonText.setText("ПРИВЯЗАТЬ КАРТУ");
            if (ESTApp.instance.tutorial != null && ESTApp.instance.tutorial.isAddCardHintActive()){
                addCardPointer.show();
            }
        }

        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With cards, this takes the account under the current page and looks up its
                // currency by code, keeping the first match. Only a RUB currency goes to the
                // payment screen; any other code, or no matching currency, opens showMockCards
                // with tab index 2. For example, an account coded "USD" with a matching USD
                // currency still goes to showMockCards.
                if (creditCards.size() > 0){
                    int index = pager.getCurrentItem();
                    DrvAccount account = accounts.get(index);
                    DrvCurrency currency = null;
                    for (DrvCurrency curr: currencies){
                        if (curr.getCode().equals(account.getCurrency())){
                            currency = curr;
                            break;
                        }
                    }
                    if (currency != null && currency.getCode().equals("RUB")){
                        getHostActivity().showPayment(account, currency, creditCards, TransitionType.Next);
                    }else{
                        getHostActivity().showMockCards(accounts, currencies, creditCards, 2, TransitionType.Next);
                    }
                }else{
                    // With no cards, the loader stays up until requestString answers, and the
                    // tutorial hint is marked done on the tap itself, whatever the outcome.
                    showLoader();
                    if (ESTApp.instance.tutorial != null){
                        addCardPointer.hide();
                        ESTApp.instance.tutorial.completeAddCardHint();
                    }
                    ESTApp.instance.auth.requestString(new StringResultCallback() {
                            @Override
                            public void onSuccess(String s) {
                                hideLoader();
                                // The string returned by the auth service is handed to showCardWeb
                                // with tab index 2.
                                getHostActivity().showCardWeb(s, 2, TransitionType.Next);
                            }

                            @Override
                            public void onError(APIError apiError) {
                                hideLoader();
                                // On error the loader is hidden and a short toast with the error's
                                // status description appears; this screen stays as it was.
                                Toast.makeText(getHostActivity(), "Ошибка привязки карты" + apiError.describeStatus(), Toast.LENGTH_SHORT).show();
                            }
                    });
                }
            }
        });

        payTerminalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both help buttons pass the current lists and tab index 2, so the next screen
                // gets the same data this one shows.
                getHostActivity().showWebRulesList("https://driver-help.example/post/665/?nh", 2, accounts, currencies, creditCards, TransitionType.Next);
            }
        });
        payQiwiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().showWebRulesList("https://driver-help.example/post/666/?nh", 2, accounts, currencies, creditCards, TransitionType.Next);
            }
        });

        // indexOf compares with DrvAccount's equals, so the preselected account is found only if
        // an element of accounts equals it; otherwise index is -1.
        if (currentAccount != null){
            int index = accounts.indexOf(currentAccount);
            pager.setCurrentItem(index);
            pageIndicator.setSelection(index);
        }

        return root;
    }

    @Override
    public void onStop(){
        super.onStop();
        // addCardPointer is assigned in onCreateView, so this assumes the view was created.
        addCardPointer.stop();
    }

    /**
     * Treats TabLayout's first child as the tab strip and, in each tab's direct children, gives
     * every TextView the light face and size 14 (sp, the default unit of setTextSize). It runs
     * again on resume and after data updates, because the tabs may be rebuilt.
     */
    public void styleTabs(TabLayout tabs){
        ViewGroup tabStrip = (ViewGroup)tabs.getChildAt(0);
        int tabCount = tabStrip.getChildCount();
        ViewGroup tab;
        Typeface fontCommon = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        for (int i = 0; i < tabCount; i++){
            tab = (ViewGroup)tabStrip.getChildAt(i);
            int childCount = tab.getChildCount();
            for (int j = 0; j < childCount; j++){
                View view = tab.getChildAt(j);
                if (view instanceof TextView){
                    ((TextView)view).setTypeface(fontCommon);
                    ((TextView)view).setTextSize(14);
                }
            }
        }
    }

    @Override
    public void  onResume(){
        super.onResume();
        styleTabs(tabLayout);
    }

    @Override
    public void handleMessage(Message msg){
        if (msg.what == 4){
            // Only message code 4 does anything, and only when the app instance, its session and
            // the organization's driver are all present.
            if (ESTApp.instance != null && ESTApp.instance.session != null && ESTApp.instance.session.organization.driver != null){
                ArrayList<DrvAccount> newAccounts = ESTApp.instance.session.organization.driver.getAccounts();
                ArrayList<DrvCurrency> newCurrencies = ESTApp.instance.session.organization.driver.getCurrencies();

                // The fragment and the adapter both switch to the new list objects, so the
                // add-card click, the help buttons and the pages read the same data; creditCards
                // is not refreshed here.
                accounts = newAccounts;
                currencies = newCurrencies;
                adapter.updateData(newAccounts, newCurrencies);
                styleTabs(tabLayout);
            }
        }
    }

    /**
     * Bundle returns null for a key it lacks, so a field becomes null if its key is missing, even
     * when other arguments exist.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {

            this.accounts = args.getParcelableArrayList("accounts");
            this.currencies = args.getParcelableArrayList("currencies");
            this.creditCards = args.getParcelableArrayList("creditCards");
            this.currentAccount = args.getParcelable("currentAccount");
        }
    }

    @Override
    public BaseFragment2 createInstance() {
        // The new instance has no arguments, so it starts with the empty lists.
        return new AccountsFragment();
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void goBack(){
        // Back only closes an open side menu; otherwise this method does nothing.
        if (getHostActivity() != null && ESTApp.instance.sideMenu.opened){
            ESTApp.instance.sideMenu.close(50);
        }
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    /**
     * Makes one AccountFragment page per account, titled from the account's currency; it holds the
     * lists it is given, not copies.
     */
    public static class AccountPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<DrvAccount> accounts = new ArrayList<>();
        private ArrayList<DrvCurrency> currencies = new ArrayList<>();
        private ArrayList<CreditCard> creditCards = new ArrayList<>();

        public AccountPagerAdapter(ArrayList<DrvAccount> accounts,
                                   ArrayList<DrvCurrency> currencies,
                                   ArrayList<CreditCard> creditCards, FragmentManager fm) {
            super(fm);
            this.accounts = accounts;
            this.currencies = currencies;
            this.creditCards = creditCards;
        }

        public void updateData(ArrayList<DrvAccount> accounts,
                               ArrayList<DrvCurrency> currencies){
            // The adapter starts out sharing list objects with the fragment; handleMessage
            // replaces the fragment's references with the same new lists.
            this.accounts = accounts;
            this.currencies = currencies;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One page per account; an empty list gives no pages.
            return accounts.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh AccountFragment from the current lists; FragmentPagerAdapter calls
            // this only for positions that have no fragment yet.
            DrvAccount account = accounts.get(position);
            DrvCurrency currency = findCurrency(account);

            return AccountFragment.newInstance(account, currency, creditCards);
        }
        /**
         * Scans every currency and keeps the last one whose code equals the account's, so with
         * duplicate codes it differs from the add-card click, which keeps the first. It returns
         * null for a null account or when nothing matches.
         */
        private DrvCurrency findCurrency(DrvAccount account){
            DrvCurrency result = null;
            if (account != null){
                for (DrvCurrency currency: currencies){
                    if (currency.getCode().equals(account.getCurrency())){
                        result = currency;
                    }
                }
            }
            return  result;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            DrvAccount account = accounts.get(position);
            // Without a currency matching the account's code, the title is the account's code.
            DrvCurrency currency = findCurrency(account);
            if (currency == null) {
                return String.valueOf(account.getCurrency());
            }
            // the currency with numeric code 974 is titled by its short name
            String title = currency.getNumericCode() != 974L ? currency.getName() : currency.getShortName();

            return title;
        }

        @Override
        public int getItemPosition(Object object) {
            // PagerAdapter.POSITION_NONE: pages are always recreated
            return -2;
        }
    }
}
