// Stand-in for Capacitor's Bridge, not served here: only the members this app calls.
package com.getcapacitor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class Bridge {

    private final Activity activity;
    private final WebView webView;
    private JSONObject server = new JSONObject();

    public Bridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        try (InputStream in = activity.getAssets().open("capacitor.config.json")) {
            server = new JSONObject(new Scanner(in).useDelimiter("\\A").next()).getJSONObject("server");
        } catch (IOException | JSONException e) {
            // No settings: no server URL.
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public String getServerUrl() {
        return server.optString("url", null);
    }

    public String getErrorUrl() {
        String url = getServerUrl();
        String path = server.optString("errorPath", null);
        return url == null || path == null ? null : URI.create(url).resolve(path).toString();
    }

    /** Returns false for a URL of the server's host, which stays in the WebView; else opens it outside. */
    public boolean launchIntent(Uri url) {
        String serverUrl = getServerUrl();
        if (serverUrl != null && Uri.parse(serverUrl).getHost().equalsIgnoreCase(url.getHost())) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
        return true;
    }
}
