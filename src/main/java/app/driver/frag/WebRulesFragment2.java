/*
 * Shows the page whose address arrives in the fragment arguments inside a WebView, with a back
 * button that returns to the account tab. onCreateView inflates the layout, reads the arguments,
 * configures the WebView and wires the progress bar to two load callbacks; onResume then loads the
 * address. If building the WebView throws a WebView-related AndroidRuntimeException, an empty
 * layout is shown and webViewAvailable is cleared, so onResume and goBack leave webView alone.
 * goBack walks back through the WebView's own history first and only leaves the screen when there
 * is none.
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

import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;

import java.util.Locale;

public class WebRulesFragment2 extends BaseFragment2 {
    private ProgressBar progressBar;

    WebView webView;

    private boolean showActionBar = false;
    private boolean sideMenuAllowed = false;

    /**
     * Stays null until readArguments finds a "url" entry; onResume treats null as a reason to
     * leave the screen.
     */
    private String url = null;

    /**
     * Cleared only in the creation failure branch; webView is never assigned in that case, so
     * every use of webView must check this flag first.
     */
    private boolean webViewAvailable = true;
    private DrvAccount account;
    private DrvCurrency currency;
    /**
     * Passed back to showAccountTab on exit; it stays 0 when there are no arguments or the key is
     * absent.
     */
    private int tabNum;

    public WebRulesFragment2() {
    }

    @Override
    public BaseFragment2 createInstance() {
        return new WebRulesFragment2();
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
            // The action bar button skips the WebView history and leaves at once, unlike goBack,
            // which first steps back through visited pages.
            sideMenuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openNextScreen();
                }
            });

            // Must run before the showActionBar check below, or the action bar would always use
            // the field's initial false.
            readArguments();

            webView = (WebView) v.findViewById(R.id.webView);
            webView.setBackgroundColor(getHostActivity().getResources().getColor(R.color.color_transparent));
            // Together with LOAD_NO_CACHE below, the page is fetched from the network on every
            // visit instead of from a stored copy.
            webView.clearCache(true);

            WebRulesFragment2.PageClient pc = new WebRulesFragment2.PageClient();
            webView.setWebViewClient(pc);
            WebSettings webSettings = webView.getSettings();
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Hardware layers are used from KitKat on; older releases render the WebView in
            // software.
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
            // Only view creation makes the bar visible, so links followed later inside the page
            // load without it.
            progressBar.setVisibility(View.VISIBLE);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Whichever of this callback and onPageFinished runs first hides the bar; the
                    // visibility check turns the second one into a no-op.
                    if (progress == 100 && progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.GONE);
                }
            });
        } catch (AndroidRuntimeException e) {
            // Only a failure whose message contains "webview", in any letter case, swaps in the empty layout. Any other
            // AndroidRuntimeException leaves v with whatever value it had when the exception was
            // thrown.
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
                // Runs on every resume, so coming back to this fragment loads the start address
                // again.
                webView.loadUrl(url);
            } else {
                Toast.makeText(getContext(), "url == null", Toast.LENGTH_LONG).show();
                // With nothing loaded, canGoBack is false, so goBack falls through to
                // openNextScreen and the screen closes.
                goBack();
            }
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if(args != null) {
            url = args.getString("url");
            // The action bar defaults to shown when arguments exist but lack the key. With no
            // arguments at all, the field keeps false and the bar is hidden.
            showActionBar = args.getBoolean("showActionBar", true);
            sideMenuAllowed = args.getBoolean("isSideMenuAllowed", false);
            account = args.getParcelable("account");
            currency = args.getParcelable("currency");
            tabNum = args.getInt("tabNum",0);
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
            // Loading the address in this same view and returning true keeps followed links inside
            // the WebView rather than handing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar.getVisibility() == View.VISIBLE) {
                // Uses INVISIBLE, which keeps the bar's space in the layout, while the chrome
                // client uses GONE, which removes it.
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void goBack() {
        // The flag is tested first so canGoBack is never called on a webView that was never
        // assigned.
        if(webViewAvailable && webView.canGoBack()) {
            webView.goBack();
        } else {
            openNextScreen();
        }
    }

    private void openNextScreen() {
        hideKeyboard();
        // Account and currency are whatever the arguments carried; they are null when absent.
        getHostActivity().showAccountTab(account, currency, tabNum, TransitionType.Previous);
    }
}
