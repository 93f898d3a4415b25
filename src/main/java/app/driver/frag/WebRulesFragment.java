/*
 * Shows a web page for the URL passed in the arguments, with an optional action bar and side menu.
 * onCreateView inflates and configures the WebView, and falls back to an empty layout when setup
 * fails with a WebView-related error. onResume then loads the URL each time the fragment resumes.
 * Back presses walk the WebView history first and only then return to the screen named by the
 * previousScreen argument. Link clicks stay inside the same WebView.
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

public class WebRulesFragment extends BaseFragment2 {

    WebView webView;

    private ProgressBar progressBar;

    private boolean showActionBar = false;
    private boolean sideMenuAllowed = false;

    private String url = null;

    private int previousScreen = 0;

    private boolean webViewAvailable = true;

    /**
     * This factory does not set previousScreen, so fragments made here return to the main screen
     * unless the caller adds that key.
     */
    public static WebRulesFragment newInstance(String url, boolean showActionBar,boolean isSideMenuAllowed){

        WebRulesFragment fragment = new WebRulesFragment();
        Bundle args = new Bundle();
        args.putString("url",url);
        args.putBoolean("showActionBar",showActionBar);
        args.putBoolean("isSideMenuAllowed",isSideMenuAllowed);

        fragment.setArguments(args);
        return fragment;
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
    public boolean isSideMenuAvailable() {
        return sideMenuAllowed;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        try {
            // в этом блоке с помощью try catch идет проверка что можно вывести данное окно
            // иначе идет показ пустого фрагмента

            view = inflater.inflate(R.layout.f_web_rules, container, false);

            FrameLayout sideMenuActionBarButton = (FrameLayout) view.findViewById(R.id.sideMenuActionBarButton);
            actionBarFrame = (FrameLayout) view.findViewById(R.id.actionBarFrame);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            ((TextView) sideMenuActionBarButton.getChildAt(0)).setText(R.string.bar_back);
            sideMenuActionBarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });


            readArguments();

            webView = (WebView) view.findViewById(R.id.webView);

            webView.setBackgroundColor(getHostActivity().getResources().getColor(R.color.color_transparent));

            // The cache is cleared here and caching is turned off below, so each load fetches the
            // page anew.
            webView.clearCache(true);

            webView.setWebViewClient(new WebPageClient());

            WebSettings settings = webView.getSettings();
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setJavaScriptEnabled(true);

            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            settings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Uses hardware layers on KitKat (API 19) and newer, and software layers below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            if (showActionBar) {
                actionBarFrame.setVisibility(View.VISIBLE);
            } else {
                actionBarFrame.setVisibility(View.GONE);
            }

            progressBar.setVisibility(View.VISIBLE);

            // The progress bar is hidden at 100% progress here and in onPageFinished. Each checks
            // visibility first, so whichever fires first decides whether it ends GONE or
            // INVISIBLE.
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if ( newProgress == 100 ){
                        if (progressBar.getVisibility() == View.VISIBLE)
                            progressBar.setVisibility(View.GONE);
                    }
                }
            });

        } catch (AndroidRuntimeException ex){
            // The match ignores case. Any other AndroidRuntimeException leaves view null and
            // webViewAvailable true.
            if (ex.getMessage() != null && ex.getMessage().toLowerCase().contains("webview")) {

                webViewAvailable = false;

                Toast.makeText(getContext(), "Failed to load WebView provider: No WebView installed", Toast.LENGTH_LONG).show();

                view = inflater.inflate(R.layout.f_web_rules_empty, container, false);
            }
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();


        // With no WebView only the empty layout exists, so there is nothing to load.
        if (!webViewAvailable){
            return;
        }

        if (url == null) {
            Toast.makeText(getContext(),"url == null", Toast.LENGTH_LONG).show();
            goBack();
        } else {

            // Called on every resume, so returning to this fragment reloads the starting URL.
            webView.loadUrl(url);

        }
    }

    private void readArguments(){
        Bundle arg=getArguments();
        if(arg!=null){
            url = arg.getString("url");
            // Defaults apply only to missing keys: the action bar shows and the side menu is off.
            // With no Bundle at all, the field initialisers leave both false and url null.
            showActionBar = arg.getBoolean("showActionBar",true);
            sideMenuAllowed = arg.getBoolean("isSideMenuAllowed",false);
            this.previousScreen = arg.getInt("previousScreen", 0);
        }
    }

    private class WebPageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing links to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public BaseFragment2 createInstance() {
        return new WebRulesFragment();
    }

    @Override
    public void goBack() {

        // webViewAvailable is checked first so the empty layout, which has no WebView, goes
        // straight to navigateBack.
        if (webViewAvailable && webView.canGoBack()){

            webView.goBack();

        } else {
            navigateBack();
        }

    }

    private void navigateBack(){
        this.hideKeyboard();

        // 0 returns to the main screen, and 1 and 2 each reopen another host screen with that same
        // number. Any other value leaves the fragment where it is.
        switch (this.previousScreen){
            case 0 :
                getHostActivity().showMainScreen(TransitionType.Back);
                break;
            case 1 :
                getHostActivity().showYoutubeScreen(false, 1, TransitionType.Back);
                break;
            case 2 :
                getHostActivity().showListScreen(2, TransitionType.Back);
                break;
        }
    }
}
