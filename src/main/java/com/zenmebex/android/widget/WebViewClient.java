package com.zenmebex.android.widget;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.webkit.WebView;

import com.zenmebex.android.Identification;
import com.zenmebex.android.util.WebViews;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebViewClient that turns on JavaScript for the given WebView, shows an inline HTML message
 * when a load fails, and handles all link navigation inside the WebView. When an authenticated
 * Identification is supplied, links to the same host as the current page are loaded with a bearer
 * Authorization header.
 */
public class WebViewClient extends android.webkit.WebViewClient {

    Identification identification;

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewClient(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public WebViewClient(WebView webView, Identification identification) {
        this(webView);
        this.identification = identification;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String html =
            "<h2 style=\"font-size: 1.2em; font-weight: bold; margin: 10px\">" +
              "Web page not available." +
            "</h2>" +
            "<p style=\"margin: 10px\">" +
              "Please check your internet connection and try again.  Error Code: " + errorCode +
            "</p>";

        WebViews.displayContent(view, html);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String currentUrl = view.getUrl();
        String host = Uri.parse(url).getHost();
        // The host check ignores case. A link to the current page's host gets the headers, while a
        // link to another host, a page with no current URL, or a URL with no host is loaded
        // plainly.
        if (currentUrl != null && host != null && host.equalsIgnoreCase(Uri.parse(currentUrl).getHost())) {
            view.loadUrl(url, getHeaders());
        } else {
            view.loadUrl(url);
        }
        // Returning true tells the WebView the navigation was handled here, because loadUrl has
        // already been called.
        return true;
    }
    
    @Override
    public void onLoadResource(WebView webView, String url) {
    }

    /**
     * The map is empty when there is no identification or it is not authenticated.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        if (identification != null && identification.isAuthenticated()) {
            headers.put("Authorization", "Bearer " + identification.getAccessToken());
        }

        return headers;
    }
}
