/*
 * Mirrors four WebViewClient callbacks so the receiver hears of page events; only
 * shouldOverrideUrlLoading changes what the web view does.
 */
package kr.co.callalin.toy.listener;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Receives a web view's page callbacks.
 */
public interface NXPWebViewClientInterface {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    /**
     * True when the receiver handled the URL, so the web view does not load it.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
