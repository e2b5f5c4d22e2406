// Stand-in for Capacitor's BridgeWebViewClient, which no registry here serves: only the constructor this app calls.
package com.getcapacitor;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    public BridgeWebViewClient(Bridge bridge) {
    }
}
