/*
 * Shows one driver account as a page: its number, its balance with the currency symbol, a marker
 * for the current account, and a button that asks for the account history. newInstance packs the
 * account, currency and card list into the argument Bundle. onCreateView unpacks them with
 * readArguments before filling any view from those fields. The history button sends an
 * AccountHistoryRequest through sendRequest, and its callback either moves to the host's account
 * tab or shows the response or a connection error.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.CreditCard;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.RequestCallback;
import est.driver.common.TransitionType;
import est.driver.json.AccountHistoryRequest;
import est.driver.json.ApiResponse;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;

import java.util.ArrayList;

public class AccountFragment extends BaseFragment2 {

    private ArrayList<CreditCard> creditCards;
    private DrvAccount account;
    private DrvCurrency currency;

    private TextView accountNumberView;
    private TextView defaultView;
    private TextView balanceView;
    private TextView historyView;
    private FrameLayout historyButton;

    /**
     * The Bundle keys here must match the ones readArguments reads back; a null currency is
     * allowed and leaves the balance without a symbol.
     */
    public static AccountFragment newInstance(DrvAccount acc, DrvCurrency curr, ArrayList<CreditCard> creditCards) {
        AccountFragment frag = new AccountFragment();
        Bundle info = new Bundle();
        info.putParcelable("account", acc);
        info.putParcelable("currency", curr);
        info.putParcelableArrayList("creditCards", creditCards);
        frag.setArguments(info);
        return frag;
    }

    /**
     * Without arguments all three fields stay null, so onCreateView depends on the fragment coming
     * from newInstance with a non-null account.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {

            this.account = args.getParcelable("account");
            this.currency = args.getParcelable("currency");
            this.creditCards = args.getParcelableArrayList("creditCards");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_account_page, container, false);
        // Must run before account and currency are used below; the view lookups above need only
        // root.
        readArguments();
        accountNumberView = (TextView) root.findViewById(R.id.tvAccountNumber);
        defaultView = (TextView) root.findViewById(R.id.tvIsDefault);
        balanceView = (TextView) root.findViewById(R.id.tvAccountBalance);
        historyView = (TextView) root.findViewById(R.id.tvAccountHistory);
        historyButton = (FrameLayout) root.findViewById(R.id.buttonAccountHistory);

        Typeface fRegular = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        Typeface fThin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);
        Typeface ftRegular = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        accountNumberView.setTypeface(fThin);
        defaultView.setTypeface(fThin);
        balanceView.setTypeface(fThin);
        historyView.setTypeface(fThin);

        String accountNumber = "№ " + account.getAccountId();
        // The saldo is rounded by ESTApp, turned into a string by appending "", and then
        // formatted; the symbol is added afterwards, so formatAmount never sees it.
        String balance = ESTApp.formatAmount(ESTApp.instance.roundAmount(account.getSaldo()) + "");

        // currency symbol goes before or after the amount
        if (currency != null){
            // For example, with formatted amount A and symbol S, a symbol-after currency gives "A
            // S" and a symbol-before one gives "S A".
            if (!currency.isSymbolBefore()){
                balance += " " + currency.getSymbol();
            }else{
                balance = currency.getSymbol() + " " + balance;
            }
        }

        accountNumberView.setText(accountNumber);
        balanceView.setText(balance);

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests history for this account with the fixed arguments "2000-01-01", null
                // and 100.
                AccountHistoryRequest apiHistoryRequest = new AccountHistoryRequest(account.getAccountId(), "2000-01-01", null, 100L);
                sendRequest(apiHistoryRequest, new RequestCallback(){

                    @Override
                    public void onResponse(ApiResponse response) {
                        hideLoader();
                        // A nonzero status opens the account tab at index 3 for this account and
                        // currency, on the UI thread, unless getApiClient() is null, in which case
                        // a connection error is shown; a zero status goes to showResponse.
                        if (response.getStatus() != 0){
                            runOnUi(new Runnable() {
                                @Override
                                public void run(){
                                    if (getApiClient() == null){
                                        getHostActivity().showConnectionError();
                                        return;
                                    }else{
                                        getHostActivity().showAccountTab(account, currency, 3, TransitionType.Next);
                                    }
                                }
                            });
                        }else{
                            showResponse(response);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Both callbacks hide the loader before they react.
                        hideLoader();
                        getHostActivity().showConnectionError();
                    }
                });
            }
        });

        // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift
        // between the current account and the others.
        if (account.getCurrent() == 1){
            defaultView.setVisibility(View.VISIBLE);
        }else{
            defaultView.setVisibility(View.INVISIBLE);
        }

        return root;
    }

    @Override
    public BaseFragment2 createInstance() {
        return null;
    }

    @Override
    public void applyOrientation() {
        // Asks the host activity for portrait orientation.
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
