/*
 * Keeps every link the WebView follows loading inside that same WebView.
 */
package com.ixsavel.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AppWebClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
