/*
 * Shows an address from the arguments in a WebView and, on back, returns to one of several earlier
 * screens chosen by the "previousScreen" argument. View setup, the progress bar callbacks and the
 * fallback to an empty layout when the WebView provider fails work as in the single-account rules
 * screen. goBack first steps through WebView history; once none is left, openPreviousScreen
 * switches on previousScreen. For one case it reloads data from the app session and fetches credit
 * cards asynchronously before navigating.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CreditCardCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;

import java.util.ArrayList;
import java.util.Locale;

public class WebRulesListFragment extends BaseFragment2 {
    private ProgressBar progressBar;

    WebView webView;

    private boolean showActionBar = false;
    private boolean sideMenuAllowed = false;

    private String url = null;

    /**
     * Only the creation failure branch sets this false; in that case webView stays null, and
     * onResume and goBack rely on this flag to avoid it.
     */
    private boolean webViewAvailable = true;
    /**
     * Picks the destination in openPreviousScreen. 0 is used when the argument is missing.
     */
    private int previousScreen;
    /**
     * readArguments replaces these lists whenever arguments exist, and a missing key leaves them
     * null, not empty.
     */
    private ArrayList<DrvAccount> accounts = new ArrayList<>();
    private ArrayList<DrvCurrency> currencies = new ArrayList<>();
    private ArrayList<CreditCard> creditCards = new ArrayList<>();

    public WebRulesListFragment() {
    }

    @Override
    public BaseFragment2 createInstance() {
        return new WebRulesListFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        try {
            v = inflater.inflate(R.layout.f_web_rules, container, false);
            //parent class elements
            FrameLayout sideMenuButton = (FrameLayout) v.findViewById(R.id.sideMenuActionBarButton);
            this.actionBarFrame = (FrameLayout) v.findViewById(R.id.actionBarFrame);

            //self elements
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

            ((TextView) sideMenuButton.getChildAt(0)).setText(R.string.bar_back);
            // The action bar button leaves at once, without stepping back through pages visited
            // inside the WebView.
            sideMenuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openPreviousScreen();
                }
            });

            // Has to come before the showActionBar check below, which would otherwise see the
            // initial false.
            readArguments();

            webView = (WebView) v.findViewById(R.id.webView);
            webView.setBackgroundColor(getHostActivity().getResources().getColor(R.color.color_transparent));
            // Cache clearing plus LOAD_NO_CACHE below means each visit fetches the page from the
            // network again.
            webView.clearCache(true);

            PageClient pc = new PageClient();
            webView.setWebViewClient(pc);
            WebSettings webSettings = webView.getSettings();
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Hardware layers are used from KitKat on; earlier releases use software rendering.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            //parent class binding
            if (showActionBar) {
                actionBarFrame.setVisibility(View.VISIBLE);
            } else {
                actionBarFrame.setVisibility(View.GONE);
            }
            // Only set visible here, so loads started later by links inside the page show no
            // progress bar.
            progressBar.setVisibility(View.VISIBLE);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // The first of this callback and onPageFinished to run hides the bar; the
                    // visibility check makes the other do nothing.
                    if (progress == 100 && progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.GONE);
                }
            });
        } catch (AndroidRuntimeException e) {
            // Only a message containing "webview", in any letter case, switches to the empty layout. Other
            // AndroidRuntimeExceptions return v as it stood.
            if (e.getMessage() != null && e.getMessage().toLowerCase(Locale.ROOT).contains("webview")) {
                webViewAvailable = false;
                Toast.makeText(getContext(), "Failed to load WebView provider: No WebView installed", Toast.LENGTH_LONG).show();
                v = inflater.inflate(R.layout.f_web_rules_empty, container, false);
            }
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webViewAvailable) {
            if (url != null) {
                // Runs on every resume, so returning to this fragment reloads the starting
                // address.
                webView.loadUrl(url);
            } else {
                Toast.makeText(getContext(), "url == null", Toast.LENGTH_LONG).show();
                // Nothing has loaded, so canGoBack is false and goBack ends in openPreviousScreen.
                goBack();
            }
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if(args != null) {
            url = args.getString("url");
            // Defaults to true when arguments exist without the key. The field's false applies
            // only when there are no arguments at all.
            showActionBar = args.getBoolean("showActionBar", true);
            sideMenuAllowed = args.getBoolean("isSideMenuAllowed", false);
            accounts = args.getParcelableArrayList("accounts");
            currencies = args.getParcelableArrayList("currencies");
            creditCards = args.getParcelableArrayList("creditCards");
            previousScreen = args.getInt("previousScreen", 0);
        }
    }

    @Override
    public boolean isSideMenuAvailable() {
        return sideMenuAllowed;
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar.getVisibility() == View.VISIBLE) {
                // INVISIBLE keeps the bar's layout space, whereas the chrome client's GONE removes
                // it.
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void goBack() {
        // Checking the flag first avoids calling canGoBack on a webView that was never created.
        if(webViewAvailable && webView.canGoBack()) {
            webView.goBack();
        } else {
            openPreviousScreen();
        }
    }

    private void openPreviousScreen() {
        hideKeyboard();
        // Any previousScreen other than 0, 1 or 2 matches no case, so back only hides the keyboard
        // and stays on this screen.
        switch (previousScreen) {
            // credit cards screen
            case 2:
                // Each link of the session chain is checked. If any is missing, an info message is
                // shown and no navigation happens.
                if(ESTApp.instance != null && ESTApp.instance.session != null && ESTApp.instance.session.organization != null && ESTApp.instance.session.organization.driver != null) {
                    final ArrayList<DrvAccount> accounts = ESTApp.instance.session.organization.driver.getAccounts();
                    final ArrayList<DrvCurrency> currencies = ESTApp.instance.session.organization.driver.getCurrencies();

                    // If either list is null or empty, no request is sent and the screen stays put
                    // without a message.
                    if(accounts != null && accounts.size() > 0 && currencies != null && currencies.size() > 0) {
                        // Navigation happens only when the asynchronous load reports back. On
                        // success the session's accounts and currencies are shown with the fetched
                        // cards; on error an error message is shown and the home screen opens.
                        ESTApp.instance.auth.loadCreditCards(new CreditCardCallback() {
                            @Override
                            public void onCreditCardsLoaded(ArrayList<CreditCard> cards) {
                                getHostActivity().showAccounts(accounts, currencies, cards, TransitionType.Back);
                            }

                            @Override
                            public void onError(APIError apiError) {
                                showErrorMessage("Не удалось получить кредитные карты", apiError);
                                getHostActivity().showHomeScreen(TransitionType.Back);
                            }
                        });
                    }
                } else {
                    showInfo("Необходимо подключение к организации");
                }
                break;

            // accounts list tab
            case 0:
                // Opens the driver cards screen with 0 as its first argument.
                getHostActivity().showDriverCardsScreen(0, TransitionType.Back);
                break;

            // referral screen
            case 1:
                // Opens the credit cards screen with true as its second argument.
                getHostActivity().showCreditCardsScreen(TransitionType.Back, true);
                break;
        }
    }
}
