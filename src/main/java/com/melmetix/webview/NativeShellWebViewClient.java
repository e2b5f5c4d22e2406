package com.melmetix.webview;

import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

public class NativeShellWebViewClient extends BridgeWebViewClient {

    private final Bridge appBridge;

    public NativeShellWebViewClient(Bridge bridge) {
        super(bridge);
        this.appBridge = bridge;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();

        // Only main-frame navigations on API 24 and up get the marketing check here; subframe
        // loads go straight to launchIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (request.isForMainFrame()) {
                if (blockMarketingIfNeeded(view, uri)) {
                    return true;
                }
            }
        }

        // The bridge's answer is returned unchanged: true cancels the WebView load, false lets it
        // proceed.
        return appBridge.launchIntent(uri);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }

        // This overload carries no frame information, so any navigation it receives can be
        // redirected.
        if (blockMarketingIfNeeded(view, Uri.parse(url))) {
            return true;
        }

        return appBridge.launchIntent(Uri.parse(url));
    }

    /**
     * Redirects navigations to marketing paths on the app's own host back to the
     * configured server entry.
     */
    private boolean blockMarketingIfNeeded(WebView view, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }

        String host = uri.getHost();
        // The host is compared against the server URL's own host, so other sites are never
        // redirected.
        if (host == null || !isAllowedAppHost(host)) {
            return false;
        }

        if (!isMarketingPath(uri.getPath())) {
            return false;
        }

        String entry = appBridge.getServerUrl();
        // Returning false when no entry URL exists lets the normal launchIntent path handle the
        // navigation.
        if (entry != null && !entry.isEmpty()) {
            view.loadUrl(entry);
            return true;
        }
        return false;
    }

    private boolean isAllowedAppHost(String host) {
        String base = appBridge.getServerUrl();
        if (base == null || base.isEmpty()) {
            return false;
        }
        String appHost = Uri.parse(base).getHost();
        if (appHost == null) {
            return false;
        }
        if (host.equalsIgnoreCase(appHost)) {
            return true;
        }
        return stripWww(host).equalsIgnoreCase(stripWww(appHost));
    }

    private static String stripWww(String host) {
        if (host.regionMatches(true, 0, "www.", 0, 4)) {
            return host.substring(4);
        }
        return host;
    }

    private boolean isMarketingPath(String rawPath) {
        // Normalizes before matching: null becomes "/", "blog/" becomes "/blog", and a trailing
        // slash is dropped except on the root.
        String path = rawPath == null || rawPath.isEmpty() ? "/" : rawPath;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        // The bare root counts as marketing, so landing on the site's home redirects to the server
        // entry.
        if ("/".equals(path)) {
            return true;
        }
        // These are prefix checks, so "/products/x" and "/why-us" match as well.
        if (path.startsWith("/products")) {
            return true;
        }
        if (path.startsWith("/payment-method")) {
            return true;
        }
        if (path.startsWith("/why-")) {
            return true;
        }

        // Exact matches only: "/blog" is caught but "/blog/post" is not.
        switch (path) {
            case "/blog":
            case "/downloads":
            case "/news-blogs":
            case "/contact":
            case "/affiliate":
            case "/privacy-policy":
            case "/terms":
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Recover from a crashed or killed renderer instead of letting the app close.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The error URL is tried first; the server URL is used only when no error URL is set.
            String errorUrl = appBridge.getErrorUrl();
            if (errorUrl != null && !errorUrl.isEmpty()) {
                // Returning true tells the system the crash was handled, so the app process keeps
                // running.
                replace(view).loadUrl(errorUrl);
                return true;
            }

            // Fallback: reload the configured server entry.
            String serverUrl = appBridge.getServerUrl();
            if (serverUrl != null && !serverUrl.isEmpty()) {
                replace(view).loadUrl(serverUrl);
                return true;
            }
        }

        // If we couldn't do anything custom, fall back to default behavior.
        return super.onRenderProcessGone(view, detail);
    }

    /** A WebView whose renderer is gone can't be reused: a new one, set up alike, replaces it. */
    private WebView replace(WebView dead) {
        // Only JavaScript, this client and the bridge interface are set on the new view; other
        // settings of the dead view are not carried over.
        WebView view = new WebView(dead.getContext());
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(this);
        view.addJavascriptInterface(new MelmeTixNativeBridge(appBridge), "MelmeTixNativeBridge");
        ViewGroup parent = (ViewGroup) dead.getParent();
        // The dead view is detached before being destroyed, and the new view is added in its
        // place.
        parent.removeView(dead);
        parent.addView(view);
        dead.destroy();
        return view;
    }
}
