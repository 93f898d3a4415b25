package est.driver.utils.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import est.driver.ESTActivity;

/**
 * WebView client for the old WebViews (API 16-19), which try to load every link themselves:
 * links that are not web pages (tel:, mailto:, market:, intent apps) are handed to the system
 * through the activity; web pages stay in the WebView.
 */
public class CompatWebViewClient extends WebViewClient {
    private final ESTActivity activity;
    private final WebView webView;

    public CompatWebViewClient(ESTActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            webView.stopLoading();
        }
        return true;
    }
}
