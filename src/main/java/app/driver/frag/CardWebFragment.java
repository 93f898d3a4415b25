/*
 * Shows a card-binding web page in a WebView and, once the page navigates to a URL with a
 * non-empty orderId query parameter, reports that order to the auth service and leaves for the
 * screen picked by the previousScreen argument. onCreateView reads the arguments and configures
 * the WebView, installing a client that sends every intercepted navigation through handleUrl;
 * onResume then loads the url argument. handleUrl either confirms the order or loads the URL
 * itself, and openNextScreen reloads credit cards before navigating. Back presses walk the WebView
 * history first and, once it is empty, go through finishScreen to the same navigation.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CreditCardCallback;
import est.auth.callbacks.ResultErrorCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.utils.web.CompatWebViewClient;

import java.util.ArrayList;

public class CardWebFragment extends BaseFragment2 {
    WebView webView;
    private ProgressBar progressBar;
    /**
     * Starts false, but readArguments defaults it to true whenever an arguments bundle exists, so
     * only a missing bundle hides the action bar by default.
     */
    private boolean showActionBar = false;
    private boolean sideMenuAllowed = false;
    private String url = null;
    /**
     * Chooses the destination in openNextScreen: 0, 1 and 2 are handled, and any other value makes
     * openNextScreen do nothing.
     */
    private int previousScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_web_rules, container, false);

        FrameLayout sideMenuActionBarButton = (FrameLayout) root.findViewById(R.id.sideMenuActionBarButton);

        actionBarFrame = (FrameLayout) root.findViewById(R.id.actionBarFrame);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

        sideMenuActionBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScreen();
            }
        });

        // Must run before the showActionBar check below and before onResume reads url.
        readArguments();

        webView = (WebView) root.findViewById(R.id.webView);
        webView.setBackgroundColor(getHostActivity().getResources().getColor(R.color.color_transparent));
        // Together with LOAD_NO_CACHE below, this makes the card form load from the network each
        // time instead of from cached pages.
        webView.clearCache(true);

        // Older WebView versions (API 16-19) get their own client
       if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN&&Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT){
           // Returning true stops the WebView from loading the URL on its own, so handleUrl is the
           // only place the next page is loaded or the order is confirmed.
           webView.setWebViewClient(new CompatWebViewClient(getHostActivity(),webView) {
               @Override
               public boolean shouldOverrideUrlLoading(WebView view, String url) {
                   super.shouldOverrideUrlLoading(view,url);
                   handleUrl(view,url);
                   return true;
               }
           });
       }
       else{
        // This override replaces LoadingWebViewClient's own shouldOverrideUrlLoading, so only its
        // onPageFinished progress handling is kept while navigation goes through handleUrl.
        webView.setWebViewClient(new LoadingWebViewClient() {
            @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrl(view, url);
                return true;
            }
        });
       }
        WebSettings settings = webView.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (showActionBar) {
            actionBarFrame.setVisibility(View.VISIBLE);
        } else {
            actionBarFrame.setVisibility(View.GONE);
        }
        // The bar is hidden either by the chrome client below at 100 percent (GONE) or by
        // LoadingWebViewClient.onPageFinished (INVISIBLE); on the API 16-19 branch only the chrome
        // client hides it.
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress==100 && progressBar.getVisibility()==View.VISIBLE){
                    progressBar.setVisibility(View.GONE);
                }

            }
        });
        return root;
    }

    // A redirect carrying an orderId means the card form was completed
    private void handleUrl(WebView view, String url) {

        // For example a URL ending in "?orderId=abc" yields "abc" and triggers confirmation, while
        // one ending in "?step=2" yields null and is simply loaded.
        Uri u = Uri.parse(url);
        System.out.println("ADD CARD TRY REDIRECT TO " + url);
        String orderId = u.getQueryParameter("orderId");
        if (orderId != null && !orderId.equals("")) {
            System.out.println("ADD CARD REDIRECTING TO " + url);
            // Both callbacks call openNextScreen, so the user leaves this screen whether binding
            // succeeded or failed; only the toast differs.
            ESTApp.instance.auth.runResultError(orderId, new ResultErrorCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(getHostActivity(), "Карта успешно добавлена", Toast.LENGTH_SHORT).show();
                    openNextScreen();
                }

                @Override
                public void onError(APIError error) {
                    Toast.makeText(getHostActivity(), "Ошибка при привязке карты" + error.describeStatus(),
                            Toast.LENGTH_SHORT).show();
                    openNextScreen();
                }
            });
        }
        else {
            System.out.println("ADD CARD HAVE NO ORDER_ID");
            // Needed because both installed clients return true from shouldOverrideUrlLoading, so
            // without this call the WebView would not follow the link.
            view.loadUrl(url);
        }

    }


    /**
     * Every branch reloads credit cards first and navigates only from the callback; a failed load
     * shows a toast and falls back to the main screen.
     */
    private void openNextScreen() {
        switch (previousScreen){
            case 0:
                ESTApp.instance.auth.loadCreditCards(new CreditCardCallback() {
                    @Override
                    public void onCreditCardsLoaded(ArrayList<CreditCard> result) {
                        getHostActivity().showDriverCardsScreen(0,   TransitionType.Back);
                    }

                    @Override
                    public void onError(APIError error) {
                        Toast.makeText(getHostActivity(), "Не удалось получить кредитные карты"
                                        + error.describeStatus(),
                                Toast.LENGTH_SHORT).show();
                        getHostActivity().showMainScreen(TransitionType.Previous);
                    }
                });
                break;
            case 1:
                ESTApp.instance.auth.loadCreditCards(new CreditCardCallback() {
                    @Override
                    public void onCreditCardsLoaded(ArrayList<CreditCard> result) {
                        getHostActivity().showCreditCardsScreen(TransitionType.Back, true);
                    }

                    @Override
                    public void onError(APIError error) {
                        Toast.makeText(getHostActivity(), "Не удалось получить кредитные карты"
                                        + error.describeStatus(),
                                Toast.LENGTH_SHORT).show();
                        getHostActivity().showMainScreen(TransitionType.Previous);
                    }
                });
                break;
            case 2:
                // Each link of the chain is checked because the session, organization or driver
                // may be absent; in that case only a toast is shown and the fragment stays open.
                if (ESTApp.instance==null || ESTApp.instance.session==null || ESTApp.instance.session.organization==null
                        || ESTApp.instance.session.organization.driver==null){
                    Toast.makeText(getHostActivity(), "Необходимо подключение к организации",
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    // Held in final locals so the asynchronous callback below can pass the same
                    // lists to showAccounts.
                    final ArrayList landmarks = ESTApp.instance.session.organization.driver.getAccounts();
                    final ArrayList recommended = ESTApp.instance.session.organization.driver.getCurrencies();

                    // When either list is null or empty no navigation happens and the fragment
                    // remains on screen.
                    if (landmarks!=null && landmarks.size()>0 && recommended!=null && recommended.size()>0){
                        ESTApp.instance.auth.loadCreditCards(new CreditCardCallback() {
                            @Override
                            public void onCreditCardsLoaded(ArrayList<CreditCard> result) {
                                getHostActivity().showAccounts(landmarks, recommended, result, TransitionType.Back);
                            }

                            @Override
                            public void onError(APIError error) {
                                Toast.makeText(getHostActivity(), "Не удалось получить кредитные карты"
                                                + error.describeStatus(),
                                        Toast.LENGTH_SHORT).show();
                                getHostActivity().showMainScreen(TransitionType.Previous);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Loads every requested URL itself and hides the progress bar once a page finishes; as used
     * above, its URL override is replaced by handleUrl.
     */
    class LoadingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar.getVisibility()==View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public BaseFragment2 createInstance() {
        return new CardWebFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return sideMenuAllowed;
    }

    /**
     * Always reports busy, whatever the page state.
     */
    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Steps back through pages visited inside the form; only when there is no history does it
     * leave via finishScreen.
     */
    @Override
    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else{
            finishScreen();
        }
    }

    /**
     * Runs on every resume, so returning to this fragment reloads the form from the start URL.
     * With a null url, goBack finds no history and ends in openNextScreen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (url != null) {
            webView.loadUrl(url);
        }
        else{
            Toast.makeText(getContext(), "url == null", Toast.LENGTH_LONG).show();
            goBack();
        }
    }

    /**
     * Without a bundle the fields keep their declared defaults: url null, action bar hidden, side
     * menu off, previousScreen 0.
     */
    private void readArguments(){
        Bundle args = getArguments();
        if (args!=null) {
            url = args.getString("url");
            showActionBar = args.getBoolean("showActionBar", true);
            sideMenuAllowed = args.getBoolean("isSideMenuAllowed", false);
            previousScreen = args.getInt("previousScreen", 0);
        }
    }

    /**
     * Hides the keyboard before navigating so it does not stay over the next screen.
     */
    final void finishScreen(){
        hideKeyboard();
        openNextScreen();
    }
}
