/*
 * Prepares WebViews for app content and loads either HTML fragments or URLs into them. Local HTML
 * is wrapped and given a stylesheet link before loading. The activity-based overloads find and
 * configure the view first, so each call re-applies the scroll bar style, black background and
 * JavaScript setting.
 */
package com.zenmebex.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenmebex.android.widget.WebViewClient;

public class WebViews {
	static final String BASE_STYLES_LINK = "<link rel='stylesheet' type='text/css' href='base.css' />";
	
	public static WebView setupWebView(Activity context, int resId) {
        WebView webView = (WebView) context.findViewById(resId);
        setupWebView(webView);
		return webView;
	}
	
    public static void setupWebView(WebView webView) {
    	webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    	webView.setBackgroundColor(webView.getResources().getColor(android.R.color.black));
        enableJavascript(webView);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static void enableJavascript(WebView webView) {
		WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
	}

	public static void displayFragment(com.zenmebex.android.Activity context, WebView webView, String content) {
        // The gathering design's styles go in front of the content before the shared wrapping in
        // displayContent.
        String fragment = context.getGatheringDesign().prependFragmentStyles(content);
		displayContent(webView, fragment);
	}
	
	public static void displayContent(Activity context, int resId, String html) {
		displayContent(setupWebView(context, resId), html);
	}
	
    public static void displayContent(WebView webView, String html) {
    	html = "<div style='word-wrap:break-word;'>" + html + "</div>";
    	
    	// The asset base URL makes the relative href base.css resolve to assets/base.css, and the
    	// outer div lets long words wrap instead of widening the page.
    	webView.loadDataWithBaseURL("file:///android_asset/", 
    			BASE_STYLES_LINK + html, "text/html", "UTF-8", null);
	}
    
    public static void loadUrlFullFeatured(WebView webView, String url) {
        // Null or empty URLs are ignored, leaving the view and its client unchanged.
        if (TextUtils.isEmpty(url)) { return; }

        WebViewClient wvClient = new WebViewClient(webView);

        webView.setWebViewClient(wvClient);
        webView.loadUrl(url, wvClient.getHeaders());
    }
}
