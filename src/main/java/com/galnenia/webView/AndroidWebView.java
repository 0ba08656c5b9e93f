/*
 * Wraps one Android WebView that a Unity scene drives from Java calls. create builds the view on
 * the UI thread, adds it hidden to the shared WebViewLayout overlay, and installs clients that
 * report page start, finish, errors and intercepted links back to the named Unity object through
 * UnitySendMessage. Every other method except the schema list methods and EnableNavigationBar
 * hands its work to the UI thread, so the work runs in call order after create's task. Those
 * without a null check need create to have been called first. The cancel scheme list and
 * isPageLoading are shared between the public methods and the UI-thread callbacks.
 */
package com.galnenia.webView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidWebView {
    /**
     * Method names passed to UnitySendMessage; the receiving Unity object needs methods with
     * exactly these names.
     */
    private static final String ON_PAGE_STARTED = "OnPageStarted";
    private static final String ON_PAGE_FINISHED = "OnPageFinished";
    private static final String ON_RECEIVED_ERROR = "OnReceivedError";
    private static final String ON_SHOULD_OVERRIDE_LOADING = "OnShouldOverrideLoading";
    private static final String ON_LOG = "OnLog";

    /**
     * Null until create's UI task runs and again after destroy; it doubles as the "already
     * created" guard.
     */
    private WebView webView = null;
    /**
     * Receiver of every callback message; set once per create.
     */
    private String objectName = "";
    /**
     * Schemes whose links are reported to Unity instead of loaded; the copy-on-write list lets
     * addSchema and removeSchema change it while the UI thread iterates it in
     * shouldOverrideUrlLoading.
     */
    private List<String> cancelSchemaList = new CopyOnWriteArrayList<>();
    /**
     * True from onPageStarted until onPageFinished or a reported error; while true the touch
     * listener swallows all touches.
     */
    private boolean isPageLoading = false;

    /**
     * Drops the message when the method or the parameter is null; otherwise Unity invokes that
     * method on objectName with param as its string argument.
     */
    private void sendMessage(String methodName, String param) {
        if (methodName == null || param == null) {
            return;
        }
        UnityPlayer.UnitySendMessage(objectName, methodName, param);
    }

    public AndroidWebView() {
    }

    /**
     * webView is checked both here and inside the UI task: the outer check ignores calls after a
     * finished create, the inner one stops a second create queued before the first task ran from
     * building a second view.
     */
    public void create(final String objectName) {
        if (webView != null) {
            return;
        }
        this.objectName = objectName;

        // The first getInstance call runs WebViewLayout's static initializer, which creates the
        // overlay.
        final WebViewLayout webLayout = WebViewLayout.getInstance();
        CookieManager.getInstance().removeAllCookie();

        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (webView != null) {
                    return;
                }
                webView = new WebView(activity);

                WebView.setWebContentsDebuggingEnabled(true);
                webView.clearCache(true);
                // Returning true marks every long press as handled, so the WebView's own
                // long-press behaviour does not run.
                webView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });

                // Returning isPageLoading consumes touches during a load and passes them to the
                // WebView otherwise.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return isPageLoading;
                    }
                });

                // Starts hidden; setVisibility(true) shows it.
                webView.setVisibility(View.GONE);
                webView.setFocusable(true);
                webView.setFocusableInTouchMode(true);
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                webLayout.addView(webView);

                CookieManager _cookieManager = CookieManager.getInstance();
                _cookieManager.setAcceptCookie(true);
                _cookieManager.setAcceptThirdPartyCookies(webView, true);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        sendMessage(ON_LOG, "[AndroidWebView] shouldOverrideUrlLoading: " + url);
                        String scheme = url.substring(0, url.indexOf(":"));
                        if (cancelSchemaList.contains(scheme)) {
                            sendMessage(ON_SHOULD_OVERRIDE_LOADING, url);
                            return true;
                        }

                        // For a URL containing this prefix, everything after the prefix is
                        // URL-decoded and handed to an outside app, so escapes such as %2F become
                        // /; if decoding fails, the raw tail is used.
                        String protocol = "asobimobrowser://";
                        int index = url.indexOf(protocol);
                        if (index != -1) {
                            String subString = url.substring(index + protocol.length(), url.length());

                            try {
                                subString = URLDecoder.decode(subString, "UTF-8");
                            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            }

                            // The BROWSABLE category with a cleared component and selector lets
                            // the system pick the target app from the URI alone.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(subString));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            try {
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No installed app opens the address; the page stays as it is.
                            }
                            // Returns true even when no app opened it, so the WebView never loads
                            // a prefixed URL itself.
                            return true;
                        }

                        // false lets the WebView load any other URL normally.
                        return false;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                        isPageLoading = true;
                        sendMessage(ON_PAGE_STARTED, url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Focus and layout are refreshed before the loading flag is cleared and
                        // Unity is told the page finished.
                        webView.requestFocus(View.FOCUS_DOWN);
                        webView.requestLayout();
                        isPageLoading = false;
                        sendMessage(ON_PAGE_FINISHED, url);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        // Only main-frame failures clear the loading flag and reach Unity; failed
                        // images or scripts inside a page go unreported.
                        super.onReceivedError(view, request, error);
                        if (request.isForMainFrame()) {
                            isPageLoading = false;
                            // The message reads the error code, description and URL separated by "
                            // | ".
                            String errorMessage = "onReceivedError (API 23+): " + error.getErrorCode() + " | " + error.getDescription() + " | " + request.getUrl();
                            android.util.Log.e("WebViewError", errorMessage);
                            sendMessage(ON_RECEIVED_ERROR, errorMessage);
                        }
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        if (request.isForMainFrame()) {
                            isPageLoading = false;
                            // A main-frame 404 gives "onReceivedHttpError: 404 | " followed by the
                            // URL.
                            String errorMessage = "onReceivedHttpError: " + errorResponse.getStatusCode() + " | " + request.getUrl();
                            android.util.Log.e("WebViewError", errorMessage);
                            sendMessage(ON_RECEIVED_ERROR, errorMessage);
                        }
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // Unlike the two handlers above, this reports SSL errors from any frame,
                        // not only the main frame.
                        super.onReceivedSslError(view, handler, error);

                        // on received SSL errors, the handler should by default call SslErrorHandler.cancel(). The handler should not call SslErrorHandler.proceed(), unless the system needs to complete handling the SSL error.
                        isPageLoading = false;
                        String errorMessage = "onReceivedSslError: " + error.toString();
                        android.util.Log.e("WebViewError", errorMessage);
                        sendMessage(ON_RECEIVED_ERROR, errorMessage);
                    }

                });
                // Scrollbars are drawn over the content instead of taking space beside it.
                webView.setVerticalScrollbarOverlay(true);
                webView.setHorizontalScrollbarOverlay(true);

                // The chrome client only adds console logging; alerts keep default handling.
                webView.setWebChromeClient(new MyWebChromeClient());

                WebSettings settings = webView.getSettings();
                settings.setSupportZoom(false);
                // JavaScript must be on for pages' scripts and for evaluateJavascript to run.
                settings.setJavaScriptEnabled(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setDomStorageEnabled(true);
            }
        });
    }

    /**
     * Removing the view from the overlay, stopping it and detaching both clients means no further
     * callbacks reach Unity before destroy; nulling webView lets a later create build a fresh view
     * and turns the null-checked methods into no-ops.
     */
    public void destroy() {
        final WebViewLayout webLayout = WebViewLayout.getInstance();
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (webView != null) {
                    // make sure we remove the webView from its parent before doing anything.
                    webLayout.removeView(webView);
                    webView.stopLoading();
                    webView.clearCache(true);
                    webView.clearHistory();
                    webView.removeAllViews();
                    webView.setWebViewClient(null);
                    webView.setWebChromeClient(null);
                    webView.destroy();
                    webView = null;
                }
            }
        });
    }

    /**
     * The params are built on the calling thread; the margins put the view's top-left corner at
     * (x, y) pixels in the full-screen overlay, so setRect(0, 100, 1080, 1500) shows a 1080 by
     * 1500 view starting 100 pixels from the top.
     */
    public void setRect(int x, int y, int width, int height) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);
        params.leftMargin = x;
        params.topMargin = y;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                webView.setLayoutParams(params);
            }
        });
    }

    /**
     * Showing also requests focus and layout; hiding uses GONE so the view takes no space and no
     * touches.
     */
    public void setVisibility(final boolean visibility) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (visibility) {
                    webView.setVisibility(View.VISIBLE);
                    webView.requestFocus();
                    webView.requestLayout();
                } else {
                    webView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void loadURL(final String url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * With a null base URL the data is loaded without an origin, and mime and encoding are passed
     * through as given.
     */
    public void loadData(final String data, final String mime, final String encoding) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                webView.loadDataWithBaseURL(null, data, mime, encoding, null);
            }
        });
    }

    /**
     * postData is sent as the body of a POST request to url.
     */
    public void postURL(final String url, final byte[] postData) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                webView.postUrl(url, postData);
            }
        });
    }

    /**
     * Does nothing after destroy or when there is no earlier page.
     */
    public void goBackPage() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            }
        });
    }

    public void goForwardPage() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (webView != null) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            }
        });
    }

    public void reloadPage() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }

    /**
     * Duplicates are allowed and removeSchema removes one entry, so a scheme added twice stays
     * cancelled after a single removal.
     */
    public void addSchema(String schema) {
        cancelSchemaList.add(schema);
    }

    public void removeSchema(String schema) {
        cancelSchemaList.remove(schema);
    }

    /**
     * Only hides the soft keyboard for the view's window; it runs on the calling thread and does
     * nothing before create has built the view.
     */
    public void EnableNavigationBar(){
        if (webView != null) {
            InputMethodManager imm = (InputMethodManager) UnityPlayer.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
    }

    /**
     * The result callback is null, so any value the script returns is discarded.
     */
    public void evaluateJavascript(final String jsCodeToExecute) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (webView != null) {
                    webView.evaluateJavascript(jsCodeToExecute, null);
                }
            }
        });
    }

    private static class MyWebChromeClient extends WebChromeClient {
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Each browser console message is logged with its source and line.
            android.util.Log.d("IrunaAndroidWebView", cm.message() + " -- From line " +
                    cm.lineNumber() + " of " + cm.sourceId());
            return super.onConsoleMessage(cm);
        }
    }
}
