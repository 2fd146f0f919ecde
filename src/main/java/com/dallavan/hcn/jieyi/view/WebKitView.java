package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView for its H5 pages. JavaScript and DOM storage are on from the start, because
 * screens such as PacsActivity add a JavaScript interface without switching JavaScript on; each
 * screen sets its clients, cache and the rest itself.
 */
public class WebKitView extends WebView {

    public WebKitView(Context context) {
        super(context);
        init();
    }

    public WebKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
