/*
 * A WebView that serves game resources from the APK's assets instead of the network. Requests
 * under a fixed remote prefix are rewritten to a path in the assets' web folder, stripped of their
 * query string, and returned with a MIME type chosen by file extension. Only the two-argument
 * constructor installs the client and the settings; the one-argument constructor keeps the
 * defaults. loadUrl records the last requested URL, so that an HTTP error on that exact page, but
 * not on its sub-resources, is reported to MainActivity.
 */
package com.prilarel.minigame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.Logger;

public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // client is a field initializer, which has already run when the constructor body executes,
        // so it is non-null here.
        setWebViewClient(client);

        initSettings();
    }

    /**
     * Last URL passed to loadUrl. onReceivedHttpError compares against it to tell a failed page
     * from a failed sub-resource.
     */
    private String currentUrl ;

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        currentUrl = url;
    }

    private WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            Logger.info("console onPageStarted: %s", url);
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            Logger.info("console onPageFinished: %s", url);
            super.onPageFinished(webView, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Logger.info("console shouldInterceptRequest: %s", request.getUrl().toString());
            // Only URLs starting with this prefix are looked up in the assets; every other request
            // goes to the default handling at the end.
            if (url.startsWith("https://games.example/ski/web")) {
                Logger.info("console yes shouldInterceptRequest: %s", request.getUrl().toString());
                // For example, the prefix followed by /js/main.js?v=3 becomes web/js/main.js?v=3,
                // and after the split on '?' it becomes web/js/main.js, the asset path that is
                // opened.
                url = url.replace("https://games.example/ski/web", "web");
                String[] items = url.split("\\?");
                url = items[0];
                try {
                    InputStream stream = getResources().getAssets().open(url);

                    // Every branch below overwrites this default, so a file with an unknown
                    // extension ends up as application/octet-stream, while .atlas is served as
                    // JSON.
                    String mimeType = "application/json";
                    if (url.endsWith(".png")) {
                        mimeType = "image/png";
                    } else if (url.endsWith(".atlas") || url.endsWith(".json")) {
                        mimeType = "application/json";
                    } else if (url.endsWith(".jpg")) {
                        mimeType = "image/jpg";
                    } else if (url.endsWith(".webp")) {
                        mimeType = "image/webp";
                    } else if (url.endsWith(".js")) {
                        mimeType = "text/javascript";
                    } else if (url.endsWith(".css")) {
                        mimeType = "text/css";
                    } else if (url.endsWith(".html")) {
                        mimeType = "text/html";
                    } else {
                        mimeType = "application/octet-stream";
                    }

                    WebResourceResponse webResponse = new WebResourceResponse(mimeType, "UTF-8", stream);

                    Map<String, String> responseHeaders =
                            new HashMap<String, String>();
                    // The wildcard CORS header lets scripts from any origin read these locally
                    // served responses.
                    responseHeaders.put("Access-Control-Allow-Origin", "*");
                    responseHeaders.put("Content-Type", mimeType);
                    webResponse.setResponseHeaders(responseHeaders);

                    Logger.debug("load %s from native apk", request.getUrl().toString());
                    return webResponse;
                } catch (FileNotFoundException e) {
                    // not bundled in the apk: let the request go to the network
                } catch (IOException e) {
                    // Other read errors are printed and then also fall through to the default
                    // handling.
                    e.printStackTrace();
                }
            }
            // Reached for URLs that do not match and whenever the asset could not be opened; the
            // default returns no response, so the WebView fetches the resource itself.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.info("onLoadResource %s", url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            Logger.info("doUpdateVisitedHistory %s %b", url, isReload);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Only an error on the URL last passed to loadUrl becomes a tap-to-reload prompt that
            // includes the status code. Errors on other resources get the default behaviour.
            if ( request.getUrl() != null && request.getUrl().toString().equals(currentUrl) ) {
                Logger.info("onReceivedHttpError CODE: %s", errorResponse.getStatusCode());
                MainActivity.instance.HttpErrorHandle(String.format("网络问题，点击重新加载(%s: %s)","RECEIVED_HTTP_ERROR",errorResponse.getStatusCode()));
            }else{
                super.onReceivedHttpError(view, request, errorResponse);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Logger.info("console override url loading: %s", url);
            // Every navigation is loaded in this same view. Because loadUrl is overridden, the new
            // URL also becomes currentUrl.
            webView.loadUrl(url);
            return true;
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        // Stays 0 if the package lookup fails, so the user agent then ends in fimini/0.
        int versionCode = 0;
        try {
            versionCode = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Long.MAX_VALUE places no practical cap on the app cache size.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        String ua = webSettings.getUserAgentString();
        // For example, with version code 12 the default agent gets " conchWebview fimini/12"
        // appended.
        String userAgentString = ua + " conchWebview fimini/" + versionCode;
        webSettings.setUserAgentString(userAgentString);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Mixed content mode exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // This setter is static, so it applies to every WebView in the process, not only this one.
        setWebContentsDebuggingEnabled(false);
    }
}
