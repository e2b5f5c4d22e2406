/*
 * Lets page JavaScript read the bridge's server URL through one method, giving an empty string
 * when no URL is set.
 */
package com.melmetix.webview;

import android.webkit.JavascriptInterface;

import com.getcapacitor.Bridge;

public class MelmeTixNativeBridge {

    private final Bridge bridge;

    public MelmeTixNativeBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    @JavascriptInterface
    public String getRemoteEntryUrl() {
        String url = bridge.getServerUrl();
        return url != null ? url : "";
    }
}
