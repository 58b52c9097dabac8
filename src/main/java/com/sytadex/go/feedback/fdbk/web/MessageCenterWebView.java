package com.sytadex.go.feedback.fdbk.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of the common-problems page: pages and their links open inside it.
 */
public class MessageCenterWebView extends WebView {

    public MessageCenterWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    public void loadPage(String url) {
        loadUrl(url);
    }
}
