/*
 * Robolectric tests that start MainActivity and check its WebView wiring. Each test gets a fresh
 * activity, its content-view WebView and the installed client from start. Navigation tests send
 * the client fake requests and read the WebView's last loaded URL to see whether it was sent back
 * to the server URL. Further Bridge objects built with chosen server and error URLs cover missing
 * settings.
 */
package com.melmetix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.Bridge;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The server URL the activity should load at start; redirect checks compare the last loaded
     * URL with it.
     */
    private static final String SERVER = "http://localhost:8080/";

    private MainActivity activity;
    private WebView webView;
    private NativeShellWebViewClient client;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = (WebView) shadowOf(activity).getContentView();
        // The cast fails unless the activity replaced the default client with
        // NativeShellWebViewClient.
        client = (NativeShellWebViewClient) shadowOf(webView).getWebViewClient();
    }

    @Test
    public void startLoadsServerUrlWithBridge() {
        System.out.println("MainActivity loaded " + loaded());
        assertEquals(SERVER, loaded());
        Object js = shadowOf(webView).getJavascriptInterface("MelmeTixNativeBridge");
        assertEquals(SERVER, ((MelmeTixNativeBridge) js).getRemoteEntryUrl());
        // With no server URL, the interface reports an empty string rather than null.
        assertEquals("", new MelmeTixNativeBridge(bridge(null, null)).getRemoteEntryUrl());
    }

    @Test
    public void marketingPagesOfAppHostRedirect() {
        for (String path : new String[] {"", "/blog/", "/productsx", "/payment-method/card", "/why-us"}) {
            // Each main-frame navigation to one of these app-host paths, including the bare host,
            // must land on the server URL.
            assertTrue(path, redirects(client, "http://localhost:8080" + path, true));
        }
        // Scheme, letter case and a www prefix on the host still count as the app host.
        assertTrue(redirects(client, "https://WWW.localhost/contact", true));
        assertFalse(redirects(client, "http://localhost:8080/blog/post", true));
    }

    @Test
    public void otherNavigationsAreNotRedirected() {
        // The false flag makes this a sub-frame request, which is left alone.
        assertFalse(redirects(client, SERVER + "blog", false));
        assertFalse(redirects(client, "ftp://localhost:8080/blog", true));
        assertFalse(redirects(client, "http://example.com/blog", true));
        // A bridge with no server URL disables redirects entirely.
        assertFalse(redirects(new NativeShellWebViewClient(bridge(null, null)), SERVER + "blog", true));
    }

    @Test
    public void legacyCallbackChecksEveryUrl() {
        // The string overload returns true for this URL while the WebView stays on the server URL;
        // a null URL gives false.
        assertTrue(client.shouldOverrideUrlLoading(webView, SERVER + "terms"));
        assertEquals(SERVER, loaded());
        assertFalse(client.shouldOverrideUrlLoading(webView, (String) null));
    }

    @Test
    public void appPagesStayAndOtherPagesOpenOutside() {
        assertFalse(client.shouldOverrideUrlLoading(webView, request(SERVER + "events", true)));
        // Staying in the WebView means no outside activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.com/", true)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/", intent.getDataString());
    }

    @Test
    public void renderProcessGoneLoadsErrorElseServerUrl() {
        // Returns true, destroys the WebView and loads the error URL into a new content view that
        // keeps the client and interface.
        assertTrue(client.onRenderProcessGone(webView, null));
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals(SERVER + "error.html", loaded());
        assertEquals(client, shadowOf(webView).getWebViewClient());
        assertTrue(shadowOf(webView).getJavascriptInterface("MelmeTixNativeBridge") != null);
        // Without an error URL it falls back to the server URL; with neither it returns false.
        assertTrue(new NativeShellWebViewClient(bridge(SERVER, null)).onRenderProcessGone(webView, null));
        assertEquals(SERVER, loaded());
        assertFalse(new NativeShellWebViewClient(bridge(null, null)).onRenderProcessGone(webView, null));
    }

    private String loaded() {
        // Re-read every call, because a render-process crash replaces the content-view WebView.
        webView = (WebView) shadowOf(activity).getContentView();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private boolean redirects(NativeShellWebViewClient client, String url, boolean mainFrame) {
        // Blanking first keeps an earlier load of the server URL from counting as a redirect.
        webView.loadUrl("about:blank");
        client.shouldOverrideUrlLoading(webView, request(url, mainFrame));
        return SERVER.equals(loaded());
    }

    private Bridge bridge(String serverUrl, String errorUrl) {
        // The overrides replace whatever the config file supplies, so a test controls both URLs,
        // null included.
        return new Bridge(activity, webView) {
            public String getServerUrl() { return serverUrl; }
            public String getErrorUrl() { return errorUrl; }
        };
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the URL and main-frame flag vary; every request is a GET with no headers and no
        // gesture.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
