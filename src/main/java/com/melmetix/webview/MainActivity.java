/*
 * Takes the bridge activity's WebView, then installs a custom WebView client and a JavaScript
 * interface that page scripts reach as MelmeTixNativeBridge.
 */
package com.melmetix.webview;

import android.os.Bundle;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because the parent's onCreate creates the bridge and its WebView that
        // the next lines read.
        super.onCreate(savedInstanceState);
        WebView webView = bridge.getWebView();
        webView.setWebViewClient(new NativeShellWebViewClient(bridge));
        webView.addJavascriptInterface(new MelmeTixNativeBridge(bridge), "MelmeTixNativeBridge");
    }
}
