// Stand-in for Capacitor's BridgeWebViewClient, not served here: only the constructor this app calls.
package com.getcapacitor;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    public BridgeWebViewClient(Bridge bridge) {
    }
}
