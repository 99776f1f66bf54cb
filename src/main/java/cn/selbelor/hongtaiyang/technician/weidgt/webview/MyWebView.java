/*
 * A WebView that turns on JavaScript and DOM storage and installs a WebViewClient in its
 * constructor.
 */
package cn.selbelor.hongtaiyang.technician.weidgt.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 开启js和DOM存储，链接在本控件内打开
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        // Routes through the two-argument constructor, so a view built in code gets the same
        // settings as one inflated from XML.
        this(context, null);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient leaves page navigation inside this view instead of handing it to
        // another app.
        setWebViewClient(new WebViewClient());
    }
}
